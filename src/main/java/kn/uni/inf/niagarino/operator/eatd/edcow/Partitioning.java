/*
 * Turns a term-by-term weight matrix into a graph and splits it into communities with Jmod's
 * Newman modularity detection. Each indivisible community becomes an Event. Row and column i of
 * the matrix belong to wordList entry i, and each positive cell i<=j, including the diagonal,
 * becomes a weighted edge. Communities of at most maxWordsInEvent terms are scored with
 * computeEpsilon and marked final when the score exceeds epsilon. The constructor does all of the
 * work, so getEvents only returns its result.
 */
package kn.uni.inf.niagarino.operator.eatd.edcow;

import ch.epfl.lis.jmod.Jmod;
import ch.epfl.lis.jmod.JmodNetwork;
import ch.epfl.lis.jmod.JmodSettings;
import ch.epfl.lis.jmod.modularity.community.Community;
import ch.epfl.lis.jmod.modularity.community.RootCommunity;
import ch.epfl.lis.networks.Edge;
import ch.epfl.lis.networks.EdgeFactory;
import ch.epfl.lis.networks.Node;
import ch.epfl.lis.networks.NodeFactory;
import ch.epfl.lis.networks.Structure;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.VectorEntry;

public class Partitioning {

	private Structure<Node, Edge<Node>> structure;
	private List<Community> communities;
	private List<Event> events = new ArrayList<Event>();
	private int maxWordsInEvent;
	private double epsilon;

	private List<Node> nodeList;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Partitioning(List<Signal> wordList, double[][] matrix, double epsilon, int maxWordsInEvent) {

		NodeFactory<Node> nodeFactory = new NodeFactory(new Node());
		EdgeFactory<Edge<Node>> edgeFactory = new EdgeFactory(new Edge());
		structure = new Structure<Node, Edge<Node>>(nodeFactory, edgeFactory);

		this.maxWordsInEvent = maxWordsInEvent;
		this.epsilon = epsilon;

		// nodes hinzufuegen
		for (Signal word : wordList) {
			structure.addNode(word.getTerm());
		}

		// Kanten zu nodes erzeugen
		for (int i = 0; i < matrix[0].length; i++) {
			for (int j = i; j < matrix[0].length; j++) {
				if (matrix[i][j] > 0) {
					structure.addEdge(new Edge<Node>((Node) structure.getNode(wordList.get(i).getTerm()),
							(Node) structure.getNode(wordList.get(j).getTerm()), matrix[i][j]));
				}
			}
		}

		// Community vertex indexes are looked up by position in this name-ordered list by
		// getTotalWeight, isNodeInNodeList and Event.getWords.
		nodeList = structure.getNodesOrderedByNames();

		// With no edges, or if detection throws, no community is scored and getEvents returns an
		// empty list.
		if (structure.getNumEdges() > 0) {
			try {
				JmodNetwork network = new JmodNetwork(structure);
				network.setName("matrix");
				JmodSettings settings = JmodSettings.getInstance();
				settings.setModularityDetectionMethod("Newman");
				settings.setUseMovingVertex(false);
				settings.setUseGlobalMovingVertex(false);
				JmodSettings.setLogLevel("NONE");

				Jmod jmod = new Jmod();
				jmod.runModularityDetection(network);

				RootCommunity rc = jmod.getRootCommunity();
				communities = rc.getIndivisibleCommunities();
				eventsFiltered();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Structure<Node, Edge<Node>> getStructure() {
		return structure;
	}

	public List<Event> getEvents() {
		return events;
	}

	/**
	 * Adds up the weight of each edge whose two endpoints are both in the community. The
	 * edgesWeighted list makes sure an edge reached from both of its endpoints is counted once.
	 */
	private double getTotalWeight(Community c) {
		List<Edge<Node>> edgesWeighted = new ArrayList<Edge<Node>>();
		DenseVector v = c.getVertexIndexes();
		double totalWeight = 0;

		// Loop for all vertexes from Community "c"
		double[] nodeIds = v.getData();
		for (int i = 0; i < nodeIds.length; i++) {
			int id = (int) nodeIds[i];
			Set<Edge<Node>> edges = structure.getEdges(nodeList.get(id));
			for (Edge<Node> e : edges) {

				if (!isEdgeInList(e, edgesWeighted)) {
					if (isNodeInNodeList((Node) e.getSource(), nodeIds) && isNodeInNodeList((Node) e.getTarget(), nodeIds)) {
						totalWeight += e.getWeight();
						edgesWeighted.add(e);
					}
				}
			}
		}
		return totalWeight;
	}

	private boolean isEdgeInList(Edge<Node> edge, List<Edge<Node>> list) {
		Iterator<?> iterator = list.iterator();
		while (iterator.hasNext()) {
			Edge<?> e = (Edge<?>) iterator.next();
			if (e == edge) {
				return true;
			}
		}
		return false;
	}

	private boolean isNodeInNodeList(Node node, double[] nodeList) {
		for (int i = 0; i < nodeList.length; i++) {
			int id = (int) nodeList[i];
			Node tempNode = this.nodeList.get(id);
			if (node == tempNode) {
				return true;
			}
		}
		return false;
	}

	private BigDecimal getFactorialIteratively(BigDecimal input) {
		BigDecimal result = BigDecimal.ONE;
		for (BigDecimal i = BigDecimal.ONE; i.compareTo(input) <= 0; i = i.add(BigDecimal.ONE)) {
			result = result.multiply(i);
		}
		return result;
	}

	/**
	 * Computes W * e^(1.5n) / (2n)!, where W is the inner weight and n is the community size,
	 * rounded to 10 decimal places. For n = 2 and W = 3, this is 3 * 20.0855 / 24, which is about
	 * 2.51. The method returns the score first and W second.
	 */
	private double[] computeEpsilon(Community c) {
		int n = c.getCommunitySize();
		double totalWeight = getTotalWeight(c);

		BigDecimal faculty = getFactorialIteratively(BigDecimal.valueOf(2 * n));

		BigDecimal secondPart;
		if (n > 470) {
			double exponent = 1.5 * n; // ^3/2
			secondPart = BigDecimal.valueOf(Math.E).pow((int) exponent).divide(faculty, 10, RoundingMode.HALF_UP);
		} else {
			secondPart = BigDecimal.valueOf(Math.exp(1.5 * n)).divide(faculty, 10, RoundingMode.HALF_UP);
		}

		BigDecimal e = BigDecimal.valueOf(totalWeight).multiply(secondPart);

		return new double[] { e.doubleValue(), totalWeight };
	}

	private void eventsFiltered() {
		for (Community c : communities) {
			// Every community gets an Event, but only those small enough can become final events.
			if (c.getCommunitySize() <= maxWordsInEvent) {
				double[] computeEpsilon = computeEpsilon(c);

				Event event = new Event(c);
				events.add(event);

				if (computeEpsilon[0] > epsilon)
				{
					event.setFinalEvent(true);
				}
			} else {
				events.add(new Event(c));
			}
		}
	}

	public class Event {
		private Community community;
		private boolean isFinalEvent = false;

		public Event(Community community) {
			this.community = community;
		}

		public boolean isFinalEvent() {
			return isFinalEvent;
		}

		public void setFinalEvent(boolean flag) {
			isFinalEvent = flag;
		}

		public List<String> getWords() {
			List<String> strings = new ArrayList<String>();
			DenseVector nodesC = community.getVertexIndexes();
			for (VectorEntry ve : nodesC) {
				int id = (int) ve.get();
				// Converts vertex indexes back into terms through the shared nodeList.
				strings.add(nodeList.get(id).getName());
			}
			return strings;
		}
	}

}

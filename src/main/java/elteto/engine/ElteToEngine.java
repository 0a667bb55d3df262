package elteto.engine;

import elteto.adaptation.ActiveModelProbe;
import elteto.ast.ASTNode.ESync;
import elteto.goalmanagement.configuration.GMConfiguration;
import elteto.gui.DummyEngine;
import elteto.taskgraph.TaskGraph;
import elteto.taskgraph.TaskGraphInterpreter;
import elteto.template.Edge;
import elteto.types.Channel;
import elteto.types.Clock;
import elteto.utility.Utility;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.antlr.runtime.RecognitionException;

/**
 * Runs a model in real time on a thread of its own. At each step one enabled action is taken at
 * random; when none is enabled one time unit passes. Goal management serves the model on the
 * engine's port.
 */
public class ElteToEngine extends DummyEngine implements ChannelReceiver {

	/** An edge taken by an instance, with the values of its select variables. */
	private static class Move {
		final TemplateInstance instance;
		final Edge edge;
		final HashMap<String, Object> locals;

		Move(TemplateInstance instance, Edge edge, HashMap<String, Object> locals) {
			this.instance = instance;
			this.edge = edge;
			this.locals = locals;
		}
	}

	/** Moves taken together, the sender's first, and outside code that receives the send. */
	private static class Action {
		final List<Move> moves = new LinkedList<>();
		DataSynchronizer receiver;

		Action(Move first) {
			moves.add(first);
		}
	}

	private final ActiveModelProbe probe = new ActiveModelProbe();
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private final GMConfiguration gmConfiguration = new GMConfiguration();
	private final List<DataSynchronizer> dataSynchronizers = new CopyOnWriteArrayList<>();
	private final Queue<Integer> receivedChannels = new ConcurrentLinkedQueue<>();
	private final Random random = new Random();
	private final List<Clock> clocks = new ArrayList<>();
	private final HashMap<Integer, Channel> channels = new HashMap<>();
	/** Time units each instance still stays in a location with an exponential rate. */
	private final HashMap<Integer, Integer> waiting = new HashMap<>();
	private volatile int realTimeUnit = 1000;
	private volatile int maxDelayTransitions = -1;
	private volatile boolean running;
	private volatile String pendingModel;
	/** Globals were added since the last step; they are reported then. */
	private volatile boolean globalsAdded;
	private Thread thread;

	public ElteToEngine(String modelPath, int port) throws IOException {
		super(Utility.readFile(modelPath));
		index();
		String key = Paths.get(modelPath).getFileName().toString().replaceFirst("\\.xml$", "");
		gmConfiguration.initialize(this, port, key, Utility.readFile(modelPath));
	}

	public ActiveModelProbe getElteToProbe() {
		return probe;
	}

	public GMConfiguration getGMConfiguration() {
		return gmConfiguration;
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}

	public void setRealTimeUnit(int realTimeUnit) {
		this.realTimeUnit = realTimeUnit;
	}

	public void setMaxDelayTransitions(int maxDelayTransitions) {
		this.maxDelayTransitions = maxDelayTransitions;
	}

	public synchronized void start() {
		// Set first, so a subscriber that stops the engine at executionStarted ends the run.
		running = true;
		probe.executionStarted(instances, currentLocations, interpreter.getHeap());
		thread = new Thread(this::run, "ElteToEngine");
		thread.start();
	}

	public void stop() {
		running = false;
		if (thread != null && thread != Thread.currentThread()) thread.interrupt();
		gmConfiguration.getGoalManager().stop();
		threadPool.shutdown();
	}

	/** The new model replaces the running one at the next step. */
	public void updateModel(String xml) {
		pendingModel = xml;
	}

	/** Adds to the globals each global variable of that model that the running data lacks. */
	public synchronized void addGlobalDataOfModel(String xml) throws IOException, RecognitionException {
		Utility.parseModel(xml);
		new DummyEngine(xml).getInterpreter().getHeap().get(0).forEach(interpreter.section(0)::putIfAbsent);
		globalsAdded = true;
	}

	public void receiveChannel(int channelId) {
		receivedChannels.add(channelId);
	}

	public void addDataSynchronizer(DataSynchronizer dataSynchronizer) {
		dataSynchronizers.add(dataSynchronizer);
	}

	private void run() {
		int delays = 0;
		try {
			while (running) {
				synchronized (this) {
					if (pendingModel != null) switchModel();
					if (globalsAdded) {
						globalsAdded = false;
						fire(() -> probe.dataUpdated(0, interpreter.section(0)));
					}
					if (step()) {
						delays = 0;
						continue;
					}
					if (!timeMayPass()) throw new DeadlockException("Deadlock in locations " + currentLocations);
				}
				if (delays++ == maxDelayTransitions) break;
				Thread.sleep(realTimeUnit);
				synchronized (this) {
					if (!running) break;
					Map<Integer, String> before = snapshot();
					clocks.forEach(Clock::tick);
					waiting.replaceAll((instance, units) -> units - 1);
					notifyData(before);
				}
			}
		} catch (InterruptedException e) {
			// stopped
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			running = false;
			probe.executionEnded();
		}
	}

	private void switchModel() {
		String xml = pendingModel;
		pendingModel = null;
		initialize(xml);
		waiting.clear();
		index();
		fire(() -> probe.modelChanged(xml, instances, currentLocations));
		interpreter.getHeap().forEach((section, data) -> fire(() -> probe.dataUpdated(section, data)));
	}

	/** Tells the subscribers of an event; a subscriber's failure does not end the run. */
	private static void fire(Runnable event) {
		try {
			event.run();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** Finds the clocks and channels of the data. */
	private void index() {
		clocks.clear();
		channels.clear();
		interpreter.getHeap().values().forEach(this::index);
	}

	private void index(Object value) {
		if (value instanceof Clock) clocks.add((Clock) value);
		else if (value instanceof Channel) channels.put((Integer) ((Channel) value).getValue(), (Channel) value);
		else if (value instanceof Map) ((Map<?, ?>) value).values().forEach(this::index);
	}

	private Map<Integer, String> snapshot() {
		Map<Integer, String> values = new HashMap<>();
		interpreter.getHeap().forEach((section, data) -> values.put(section, data.toString()));
		return values;
	}

	private void notifyData(Map<Integer, String> before) {
		interpreter.getHeap().forEach((section, data) -> {
			if (!data.toString().equals(before.get(section))) fire(() -> probe.dataUpdated(section, data));
		});
	}

	/** Takes an external send or one enabled action; false when there is none. */
	private boolean step() {
		Action action = externalSend();
		if (action == null) {
			List<Action> actions = actions();
			if (!currentLocations.getCommittedLocations().isEmpty()) {
				actions.removeIf(a -> a.moves.stream().noneMatch(m -> currentLocations.getCommittedLocations().contains(m.instance)));
			}
			if (actions.isEmpty()) return false;
			action = actions.get(random.nextInt(actions.size()));
		}
		take(action);
		return true;
	}

	/** A send from outside, taken by an instance that waits for it; the signal stays until then. */
	private Action externalSend() {
		for (Integer channelId : receivedChannels) {
			for (TemplateInstance instance : currentLocations.getSignalWaitingLocations()) {
				for (Move move : enabledEdges(instance)) {
					if (move.edge.getSyncType() == ESync.RECV && channelId.equals(channel(move))) {
						receivedChannels.remove(channelId);
						for (DataSynchronizer ds : dataSynchronizers) {
							if (ds.getChannelId() == channelId) ds.getSynchronizer().accepted(channelId);
						}
						return new Action(move);
					}
				}
			}
		}
		return null;
	}

	private List<Action> actions() {
		List<Action> actions = new ArrayList<>();
		List<Move> enabled = new ArrayList<>();
		for (TemplateInstance instance : currentLocations) enabled.addAll(enabledEdges(instance));
		for (Move move : enabled) {
			if (move.edge.getSynchronization() == null) {
				actions.add(new Action(move));
			} else if (move.edge.getSyncType() == ESync.SEND) {
				int channelId = channel(move);
				List<Move> receivers = new ArrayList<>();
				for (Move other : enabled) {
					if (other.instance != move.instance && other.edge.getSyncType() == ESync.RECV && channel(other) == channelId) {
						receivers.add(other);
					}
				}
				if (channels.get(channelId).isBroadcast()) {
					Action broadcast = new Action(move);
					Set<TemplateInstance> joined = new HashSet<>();
					Collections.shuffle(receivers, random);
					for (Move receiver : receivers) {
						if (joined.add(receiver.instance)) broadcast.moves.add(receiver);
					}
					actions.add(broadcast);
				} else {
					for (Move receiver : receivers) {
						Action handshake = new Action(move);
						handshake.moves.add(receiver);
						actions.add(handshake);
					}
				}
				for (DataSynchronizer ds : dataSynchronizers) {
					if (ds.getChannelId() == channelId && ds.getSynchronizer().readyToReceive(channelId)) {
						Action external = new Action(move);
						external.receiver = ds;
						actions.add(external);
					}
				}
			}
		}
		return actions;
	}

	/**
	 * The edges of an instance's location whose guards hold, one move for each combination of
	 * values of their select variables; the branches of one branch point count once.
	 */
	private List<Move> enabledEdges(TemplateInstance instance) {
		List<Move> moves = new ArrayList<>();
		if (waiting.getOrDefault(instance.getTemplateId(), 0) > 0) return moves;
		Set<Object> branchPoints = new HashSet<>();
		for (Edge edge : instance.getLocation().getEdges()) {
			if (edge.getProbability() != null && !branchPoints.add(edge.getEdgeAST())) continue;
			for (HashMap<String, Object> locals : edge.getSelect() == null ? List.of(new HashMap<String, Object>())
					: interpreter.selections(edge.getSelect(), instance.getTemplateId())) {
				if (edge.getGuard() == null || TaskGraphInterpreter.truth(interpreter.interpret(edge.getGuard(), instance.getTemplateId(), true, locals))) {
					moves.add(new Move(instance, edge, locals));
				}
			}
		}
		return moves;
	}

	private Integer channel(Move move) {
		return (Integer) interpreter.interpret(move.edge.getSynchronization(), move.instance.getTemplateId(), true, move.locals);
	}

	private void take(Action action) {
		Map<Integer, String> before = snapshot();
		List<TemplateInstance> moved = new ArrayList<>();
		for (Move move : action.moves) {
			Edge edge = branch(move);
			int id = move.instance.getTemplateId();
			if (edge.getBranchSelect() != null) move.locals.putAll(interpreter.select(edge.getBranchSelect(), id));
			if (edge.getUpdate() != null) interpreter.interpret(edge.getUpdate(), id, false, move.locals);
			if (edge.getBranchUpdate() != null) interpreter.interpret(edge.getBranchUpdate(), id, false, move.locals);
			// A new instance replaces the old one, so copies of the locations taken earlier keep them.
			TemplateInstance next = new TemplateInstance();
			next.setTemplateId(id);
			next.setLocation(edge.getTarget());
			currentLocations.set(currentLocations.indexOf(move.instance), next);
			moved.add(next);
			TaskGraph rate = edge.getTarget().getExponentialRate();
			if (rate != null) {
				double lambda = ((Number) interpreter.interpret(rate, id, true)).doubleValue();
				waiting.put(id, (int) Math.round(-Math.log(1 - random.nextDouble()) / lambda));
			}
		}
		if (action.receiver != null) {
			Move sender = action.moves.get(0);
			HashMap<String, Object> values = new LinkedHashMap<>();
			for (String expression : action.receiver.getExpressions()) {
				try {
					values.put(expression, interpreter.interpret(Utility.getTaskGraph(expression), sender.instance.getTemplateId(), true, sender.locals));
				} catch (RecognitionException e) {
					throw new IllegalArgumentException("Bad expression: " + expression, e);
				}
			}
			threadPool.submit(new Receiver(action.receiver.getChannelId(), action.receiver.getSynchronizer(), values));
		}
		for (TemplateInstance instance : moved) {
			fire(() -> probe.locationUpdated(instance.getTemplateId(), instance.getLocation().getId(), currentLocations));
		}
		notifyData(before);
	}

	/** The branch taken when the edge leads into a branch point, chosen by the weights. */
	private Edge branch(Move move) {
		if (move.edge.getProbability() == null) return move.edge;
		List<Edge> branches = new ArrayList<>();
		List<Double> weights = new ArrayList<>();
		double total = 0;
		for (Edge edge : move.instance.getLocation().getEdges()) {
			if (edge.getEdgeAST() == move.edge.getEdgeAST()) {
				double weight = edge.getProbability() == null ? 1
						: ((Number) interpreter.interpret(edge.getProbability(), move.instance.getTemplateId(), true)).doubleValue();
				branches.add(edge);
				weights.add(weight);
				total += weight;
			}
		}
		double r = random.nextDouble() * total;
		for (int i = 0; i < branches.size(); i++) {
			r -= weights.get(i);
			if (r < 0) return branches.get(i);
		}
		return branches.get(branches.size() - 1);
	}

	/**
	 * Time may not pass in an urgent or committed location, or where a location's invariant would
	 * break one unit later. It is asked only when no action is enabled, so no synchronisation on an
	 * urgent channel is enabled either.
	 */
	private boolean timeMayPass() {
		if (!currentLocations.getCommittedLocations().isEmpty() || !currentLocations.getUrgentLocations().isEmpty()) {
			return false;
		}
		clocks.forEach(Clock::tick);
		try {
			for (TemplateInstance instance : currentLocations) {
				TaskGraph invariant = instance.getLocation().getInvariant();
				if (invariant != null && !TaskGraphInterpreter.truth(interpreter.interpret(invariant, instance.getTemplateId(), true))) {
					return false;
				}
			}
			return true;
		} finally {
			clocks.forEach(clock -> clock.set((Integer) clock.getValue() - 1));
		}
	}
}

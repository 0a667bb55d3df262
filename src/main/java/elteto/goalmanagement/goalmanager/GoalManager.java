package elteto.goalmanagement.goalmanager;

import elteto.goalmanagement.Goal;
import elteto.goalmanagement.configuration.GMConfiguration;
import elteto.goalmanagement.mape.Monitor;
import elteto.goalmanagement.mape.k.GoalModel;
import elteto.goalmanagement.mape.k.Knowledge;
import elteto.goalmanagement.mape.k.ModelRepository;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TCP server of the goal management: each line a client sends is one Gson-encoded Command, each
 * client is served by its own thread, and the clients that sent REGISTER_FOR_UPDATES get the
 * pushes (transitions, data, goal model, active model key, model repository).
 */
public class GoalManager {

	private final Gson gson = new Gson();
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	private ServerSocket serverSocket;
	private Thread acceptor;
	private Knowledge knowledge;
	private Monitor monitor;

	/**
	 * Binds the port at once; a bind failure is printed and leaves the server without clients.
	 */
	public GoalManager(int port) {
		try {
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(port));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void initialize(GMConfiguration gmConfiguration) {
		this.knowledge = gmConfiguration.getKnowledge();
		this.monitor = gmConfiguration.getMonitor();
		acceptor = new Thread(this::acceptClients, "GoalManager " + serverSocket.getLocalPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void acceptClients() {
		try {
			while (true) {
				Client client = new Client(serverSocket.accept());
				clients.add(client);
				client.start();
			}
		} catch (IOException e) {
			// the server socket is closed (stop) or was never bound
		}
	}

	/**
	 * Closes the port and every client connection, so another server can take the port at once.
	 */
	public void stop() {
		try {
			serverSocket.close();
			// The port is released only once the blocked accept has returned.
			acceptor.join(1000);
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
		for (Client client : clients) {
			client.close();
		}
	}

	/**
	 * Stores the model; the first model stored becomes the active one.
	 */
	public void addModelFromString(String key, String xml) {
		knowledge.getModelRepository().put(key, xml);
		if (knowledge.getActiveModelKey() == null) {
			knowledge.setActiveModelKey(key);
		}
	}

	/**
	 * Keeps the section's map as the knowledge's data and pushes it, but for the system
	 * declarations (-1), which no client shows.
	 */
	public void updateData(int section, HashMap<String, Object> data) {
		knowledge.getData().put(section, data);
		if (section != -1) push(CommandType.DATA, gson.toJson(section), gson.toJson(data));
	}

	public void setTransition(int instance, String locationId) {
		push(CommandType.TRANSITION, gson.toJson(instance), locationId);
	}

	/**
	 * Takes the model's key, or its XML, which is looked up in the repository.
	 */
	public void activeModelChanged(String model) {
		ModelRepository repository = knowledge.getModelRepository();
		push(CommandType.GET_ACTIVE_MODEL_KEY, repository.containsKey(model) ? model : repository.getModelName(model));
	}

	public void goalModelUpdated() {
		push(CommandType.GET_GOAL_MODEL, goalModelJson());
	}

	public void notifyPropertyViolated(String expression, Boolean status) {
		if (knowledge.getModelPropertyProbe() != null) {
			knowledge.getModelPropertyProbe().propertyStatusChanged(expression, status);
		}
	}

	/**
	 * Pushes the environment section after a change of its variables.
	 */
	public void dataUpdated() {
		updateData(Knowledge.ENV_SECTION, knowledge.getEnvData());
	}

	private void modelRepositoryUpdated() {
		push(CommandType.GET_MODEL_REPOSITORY, gson.toJson(knowledge.getModelRepository()));
	}

	private String goalModelJson() {
		synchronized (knowledge.getGoalModel()) {
			return gson.toJson(knowledge.getGoalModel());
		}
	}

	private void push(CommandType type, String... data) {
		String line = gson.toJson(new Command(type, data));
		for (Client client : clients) {
			if (client.registered) {
				client.send(line);
			}
		}
	}

	/**
	 * Runs on the client's thread. Goal changes are made under the goal model's lock, then the goal
	 * model is pushed and a monitoring pass checks the goals.
	 */
	private void handle(Client client, Command command) {
		String[] data = command.getData();
		switch (command.getCommand()) {
		case GET_GOAL_MODEL:
			client.send(command.getCommand(), goalModelJson());
			return;
		case GET_MODEL_REPOSITORY:
			client.send(command.getCommand(), gson.toJson(knowledge.getModelRepository()));
			return;
		case GET_ACTIVE_MODEL_KEY:
			client.send(command.getCommand(), knowledge.getActiveModelKey());
			return;
		case REGISTER_FOR_UPDATES:
		case UNREGISTER_FOR_UPDATES:
			client.registered = command.getCommand() == CommandType.REGISTER_FOR_UPDATES;
			return;
		case UPDATE_MODEL:
			if (monitor.monitorModel(data[0], data[1])) {
				modelRepositoryUpdated();
			}
			return;
		case DELETE_MODEL:
			if (knowledge.getModelRepository().remove(data[0]) != null) {
				modelRepositoryUpdated();
			}
			return;
		case GET_NEW_GOAL:
			client.send(command.getCommand(), gson.toJson(new Goal("", "")));
			return;
		case UPDATE_ENV_DATA:
			HashMap<String, Integer> envData = gson.fromJson(data[0], new TypeToken<HashMap<String, Integer>>() {
			}.getType());
			envData.forEach(monitor::dataUpdated);
			dataUpdated();
			return;
		default:
			break;
		}
		GoalModel goalModel = knowledge.getGoalModel();
		synchronized (goalModel) {
			switch (command.getCommand()) {
			case ADD_ROOT_GOAL:
				goalModel.addGoal(gson.fromJson(data[0], Goal.class));
				break;
			case ADD_GOAL:
				goalModel.getGoal(Long.parseLong(data[0])).addSubGoal(gson.fromJson(data[1], Goal.class));
				break;
			case UPDATE_GOAL:
				Goal changed = gson.fromJson(data[0], Goal.class);
				Goal goal = goalModel.getGoal(changed.getId());
				goal.setTitle(changed.getTitle());
				goal.setExpression(changed.getExpression());
				goal.setModelKey(changed.getModelKey());
				break;
			case DELETE_GOAL:
				goalModel.getGoal(Long.parseLong(data[0])).getSubGoals().remove(goalModel.getGoal(Long.parseLong(data[1])));
				break;
			case DELETE_GOAL_WITH_ID:
				goalModel.removeGoal(goalModel.getGoal(Long.parseLong(data[0])));
				break;
			default:
				return;
			}
		}
		goalModelUpdated();
		monitor.startMonitoring();
	}

	/**
	 * One connected client and the thread that reads its commands.
	 */
	private class Client extends Thread {
		private final Socket socket;
		private final PrintWriter out;
		volatile boolean registered;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new PrintWriter(socket.getOutputStream(), true);
			setDaemon(true);
		}

		synchronized void send(String line) {
			out.println(line);
		}

		void send(CommandType type, String... data) {
			send(gson.toJson(new Command(type, data)));
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
				String line;
				while ((line = in.readLine()) != null) {
					try {
						handle(this, gson.fromJson(line, Command.class));
					} catch (Exception e) {
						// a command that fails is reported, and the connection stays open
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				// the connection was closed
			}
			clients.remove(this);
			close();
		}
	}
}

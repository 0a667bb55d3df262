package javafx.gui.utility;

import elteto.goalmanagement.Goal;
import elteto.goalmanagement.goalmanager.Command;
import elteto.goalmanagement.goalmanager.CommandType;
import elteto.goalmanagement.mape.k.GoalModel;
import elteto.goalmanagement.mape.k.ModelRepository;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.Socket;
import java.net.URI;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Client for a goal manager over TCP. Each message is one JSON Command per line, and replies go to
 * the handler fields on the reader thread.
 */
public class RemoteGoalManager implements Serializable {
	private static final long serialVersionUID = -8991765363838352171L;

	private String name;
	private String url;
	private Socket socket;
	private Goal newGoal;
	private PrintWriter out = null;
	private Gson gson = new Gson();

	public Handler goalModelHandler;
	public Handler modelRepositoryHandler;
	public Handler newGoalHandler;
	public Handler activeModelKeyHandler;
	public Handler transitionHandler;
	public Handler dataHandler;

	AtomicBoolean started = new AtomicBoolean(false);

	public RemoteGoalManager(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public boolean connect() {

		// A new connection is made only when there is no open socket; otherwise nothing is
		// re-requested.
		if (socket == null || socket.isClosed()) {
			socket = null;
			// Waits below for the new reader thread, so the first requests use the new writer.
			started.set(false);
			try {
				// Parse the URL and open the socket
				URI uri = new URI("my://" + url);
				String host = uri.getHost();
				int port = uri.getPort();
				socket = new Socket(host, port);

				// Wait on the connection, i.e., for messages from the live model
				Thread thread = new Thread(new Runnable() {
					public void run() {
						connectionLoop();
					}
				});
				thread.start();

			} catch (Exception e) {
				System.out.println("Unable to connect: " + "\"" + name + "\" at URL: " + "\"" + url + "\"");
			}
			// Waits until the reader thread has created out, because writeMessage drops the four
			// requests below while out is null or the old socket's writer. The loop guards against
			// spurious wakeups.
			if (socket != null) {
				synchronized (socket) {
					try {
						while (started.get() == false) {
							socket.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					getGoalModel();
					register();
					getModelRepository();
					getActiveModelKey();
				}
			}
		}
		// Also true when an existing open socket made the connect step unnecessary.
		if (socket != null) {
			return true;
		}
		return false;
	}

	/**
	 * Runs on its own thread. It creates the writer, wakes connect, then reads lines until the
	 * stream ends, the socket closes or a read fails; socket is then closed and nulled so
	 * isConnected reports false.
	 */
	private void connectionLoop() {

		try {
			// Initialize buffer and wait for messages
			out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

			synchronized (socket) {
				// started is set under the lock before notifyAll, so the waiting connect cannot
				// miss it.
				started.set(true);
				socket.notifyAll();
			}

			while (true) {
				String inputMsg = in.readLine();

				if (inputMsg != null) {
					// Parse the command and data
					Command cmd = gson.fromJson(inputMsg, Command.class);
					String[] data = cmd.getData();

					// Execute the receiving command
					switch (cmd.getCommand()) {
					case GET_GOAL_MODEL:
						// The first element of data is the serialized goal model
						GoalModel gm = gson.fromJson(data[0], GoalModel.class);
						goalModelHandler.handle(gm);
						break;

					case GET_MODEL_REPOSITORY:
						ModelRepository mr = gson.fromJson(data[0], ModelRepository.class);
						if (modelRepositoryHandler != null) {
							modelRepositoryHandler.handle(mr);
						}
						break;

					case GET_ACTIVE_MODEL_KEY:
						String key = data[0];
						if (activeModelKeyHandler != null && key != null) {
							activeModelKeyHandler.handle(key);
						}
						break;

					case GET_NEW_GOAL:
						newGoal = gson.fromJson(data[0], Goal.class);
						// newGoalHandler must also be set; the notify wakes a caller blocked in
						// getNewGoal.
						newGoalHandler.handle(newGoal);
						synchronized (socket) {
							socket.notifyAll();
						}
						break;

					case TRANSITION:
						// data[0] is the template id as a JSON integer; data[1] is the location
						// id.
						int id = gson.fromJson(data[0], Integer.class);
						String location = data[1];
						if (transitionHandler != null) {
							transitionHandler.handle(new TransitionData(id, location));
						}
						break;
					case DATA:
						int templateId = gson.fromJson(data[0], Integer.class);
						// The TypeToken keeps the generic type; Gson decodes JSON numbers in the
						// map as Double.
						Type type = new TypeToken<LinkedTreeMap<String, Object>>() {
						}.getType();
						LinkedTreeMap<String, Object> templateData = gson.fromJson(data[1], type);
						if (dataHandler != null) {
							dataHandler.handle(new TemplateData(templateId, templateData));
						}
						break;
					default:
						break;
					}

				} else {
					// End of stream: the remote side closed the connection
					break;
				}

				if (socket.isClosed()) {
					break;
				}
			}
			socket.close();
			socket = null;
		} catch (Exception e) {
			try {
				socket.close();
			} catch (IOException closeError) {
				closeError.printStackTrace();
			}
			socket = null;
			e.printStackTrace();
		}
	}

	public boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	// Release the resources
	public void dispose() {
		name = null;
		url = null;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Generic write command
	public void writeMessage(CommandType command, String... data) {
		if (out != null) {
			// Prepare the command message
			Command cmd = new Command(command, data);
			String outputMsg = gson.toJson(cmd);

			// Send the command message
			out.println(outputMsg);
			out.flush();
		}
	}

	public void getGoalModel() {
		writeMessage(CommandType.GET_GOAL_MODEL);
	}

	public void getModelRepository() {
		writeMessage(CommandType.GET_MODEL_REPOSITORY);
	}

	public void getActiveModelKey() {
		writeMessage(CommandType.GET_ACTIVE_MODEL_KEY);
	}

	public void register() {
		writeMessage(CommandType.REGISTER_FOR_UPDATES);
	}

	public void unregister() {
		writeMessage(CommandType.UNREGISTER_FOR_UPDATES);
	}

	public void updateModel(String key, String model) {
		writeMessage(CommandType.UPDATE_MODEL, key, model);
	}

	public void deleteModel(String key) {
		writeMessage(CommandType.DELETE_MODEL, key);
	}

	/**
	 * Blocks until the reader thread has stored the GET_NEW_GOAL reply and notified on the socket,
	 * then returns the stored goal.
	 */
	public Goal getNewGoal() {
		newGoal = null;
		writeMessage(CommandType.GET_NEW_GOAL);
		synchronized (socket) {
			try {
				while (newGoal == null) {
					socket.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return newGoal;
	}

	public void updateEnvData(HashMap<String, Integer> envData) {
		writeMessage(CommandType.UPDATE_ENV_DATA, gson.toJson(envData));
	}

	/**
	 * parent is sent as a decimal string and the goal as JSON.
	 */
	public void addGoal(int parent, Goal goal) {
		writeMessage(CommandType.ADD_GOAL, String.valueOf(parent), gson.toJson(goal));
	}

	public void updateGoal(Goal goal) {
		writeMessage(CommandType.UPDATE_GOAL, gson.toJson(goal));
	}

	public void addRootGoal(Goal goal) throws RemoteException {
		writeMessage(CommandType.ADD_ROOT_GOAL, gson.toJson(goal));
	}

	public void deleteGoal(int parent, int goalId) {
		writeMessage(CommandType.DELETE_GOAL, String.valueOf(parent), String.valueOf(goalId));
	}

	public void deleteGoalWithID(int goalId) {
		writeMessage(CommandType.DELETE_GOAL_WITH_ID, String.valueOf(goalId));
	}

}

/*
 * Talks to one device over a TCP socket, one Gson-encoded Command per line in each direction.
 * connect parses host and port from the device URL, opens the socket and starts a reader thread.
 * It then waits until that thread has created the writer before sending four opening requests. The
 * reader thread decodes each incoming line and hands results to the Device or its panel; request
 * methods return at once, and only getNewGoal waits for its reply, using the socket object as its
 * monitor.
 */
package elteto.gui;

import elteto.goalmanagement.Goal;
import elteto.goalmanagement.goalmanager.Command;
import elteto.goalmanagement.goalmanager.CommandType;
import elteto.goalmanagement.mape.k.GoalModel;
import elteto.goalmanagement.mape.k.ModelRepository;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URI;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class RemoteGoalManager
{
	private static final long serialVersionUID = -8991765363838352171L;
	protected Device info;

	/**
	 * Null while no connection exists; set by connect, cleared by the reader thread when the
	 * stream ends or fails, and used as the lock both threads wait and notify on.
	 */
	private Socket socket;
	/**
	 * Created by the reader thread; until then writeMessage drops every message without notice.
	 */
	private PrintWriter out = null;

	/**
	 * Reply slot for GET_NEW_GOAL, cleared by getNewGoal and filled by the reader thread.
	 */
	private Goal newGoal;
	Gson gson = new Gson();

	AtomicBoolean started = new AtomicBoolean(false);

	// ----------------------------------------------------------------------------------
	public RemoteGoalManager(Device info)
	{
		this.info = info;
		info.setGoalManager(this);
	}

	// ----------------------------------------------------------------------------------
	public boolean connect()
	{
		// With an open socket nothing is sent again and the method returns true.
		if (socket == null || socket.isClosed())
		{
			socket = null;
			// Waits below for the new reader thread, so the first requests use the new writer.
			started.set(false);
			try
			{
				// Get and split URL
				URI url = new URI("my://" + info.getUrl());
				String host = url.getHost();
				int port = url.getPort();

				// Spawn connection
				socket = new Socket(host, port);

				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						connectionLoop();
					}
				});
				thread.start();
			}
			catch (Exception e)
			{
				System.out.println("Unable to connect: \"" + info.getName()
						+ "\" at URL: \"" + info.getUrl() + "\"");
			}

			if (socket != null)
			{
				synchronized (socket)
				{
					try
					{
						// The flag is rechecked, so a reader thread that signalled before this
						// wait began, or a spurious wakeup, does not leave connect hanging.
						while (started.get()==false)
							socket.wait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					// Replies to these four requests arrive later on the reader thread.
					getGoalModel();
					register();
					getModelRepository();
					getActiveModelKey();
				}
			}

		}

		// Return connection status
		if (socket != null)
			return true;
		return false;
	}

	// ----------------------------------------------------------------------------------
	private void connectionLoop()
	{
		try
		{
			// Create stream
			out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));

			synchronized (socket)
			{
				started.set(true);
				// Setting the flag under the socket lock and notifying ends the wait in connect.
				socket.notifyAll();
			}
			
			// Loop forever until disconnect
			do
			{
				// Read socket

				String inputMsg = in.readLine();
				if (inputMsg != null)
				{
					// The data array carries the command's arguments as strings, some of them
					// JSON; an undecodable line or too few entries throws and ends the connection
					// through the catch below.
					Command cmd = gson.fromJson(inputMsg, Command.class);
					String[] data = cmd.getData();
					switch (cmd.getCommand())
					{
					case GET_GOAL_MODEL:
						GoalModel goalModel = gson.fromJson(data[0],
								GoalModel.class);
						setGoalModel(goalModel);
						break;

					case GET_MODEL_REPOSITORY:
						ModelRepository modelRepository = gson.fromJson(
								data[0], ModelRepository.class);
						setModelRepository(modelRepository);
						break;

					case GET_ACTIVE_MODEL_KEY:
						String key = data[0];
						setActiveModelKey(key);
						break;

					case GET_NEW_GOAL:
						// The goal is stored before notifying, so getNewGoal's loop finds it on
						// waking.
						newGoal = gson.fromJson(data[0], Goal.class);
						synchronized (socket)
						{
							socket.notifyAll();
						}
						break;

					case TRANSITION:
						// For data ["3", "L2"] the template id is 3 and the location "L2".
						int templateId = gson.fromJson(data[0], Integer.class);
						String locationId = data[1];
						setTransition(templateId, locationId);
						break;

					case DATA:
						templateId = gson.fromJson(data[0], Integer.class);
						// Decoded as a raw HashMap, so Gson returns JSON numbers as Double, e.g.
						// {"x":5} maps x to 5.0.
						HashMap<String, Object> templateData = gson.fromJson(
								data[1], HashMap.class);
						setData(templateId, templateData);
						break;
					default:
						break;
					}
				}
				else
				{
					// End of stream: the remote side closed the connection
					break;
				}
			} while (!socket.isClosed());

			// The socket is closed and dropped; a null socket lets the next connect open a new one
			// and makes isConnected false.
			socket.close();
			socket = null;
		}
		catch (Exception e)
		{
			// Any failure closes and drops the socket as end of stream does, then prints the
			// cause.
			try
			{
				socket.close();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			socket = null;
			e.printStackTrace();
		}
	}

	// ----------------------------------------------------------------------------------
	public boolean isConnected()
	{
		// Unlike connect's return value, this also checks that the socket is still open.
		return this.socket != null && !this.socket.isClosed();
	}

	// ----------------------------------------------------------------------------------
	public void dispose()
	{
		// Closing the socket ends the reader thread, so no later reply reaches the cleared device.
		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		info = null;
	}

	// ----------------------------------------------------------------------------------
	public void writeMessage(CommandType command, String... data)
	{
		if (out != null)
		{
			Command cmd = new Command(command, data);
			out.println(gson.toJson(cmd));
			out.flush();
		}
	}

	// ----------------------------------------------------------------------------------
	public void getGoalModel()
	{
		// Requests like this one are sent without waiting; replies come back through the reader
		// thread's switch.
		writeMessage(CommandType.GET_GOAL_MODEL);
	}

	// ----------------------------------------------------------------------------------
	public void getModelRepository()
	{
		writeMessage(CommandType.GET_MODEL_REPOSITORY);
	}

	// ----------------------------------------------------------------------------------
	public void getActiveModelKey()
	{
		writeMessage(CommandType.GET_ACTIVE_MODEL_KEY);
	}

	// ----------------------------------------------------------------------------------
	public void register()
	{
		writeMessage(CommandType.REGISTER_FOR_UPDATES);
	}

	// ----------------------------------------------------------------------------------
	public void unregister()
	{
		writeMessage(CommandType.UNREGISTER_FOR_UPDATES);
	}

	// ----------------------------------------------------------------------------------
	public void updateModel(String key, String model)
	{
		writeMessage(CommandType.UPDATE_MODEL, key, model);
	}

	// ----------------------------------------------------------------------------------
	public void deleteModel(String key)
	{
		writeMessage(CommandType.DELETE_MODEL, key);
	}

	// ----------------------------------------------------------------------------------
	public Goal getNewGoal()
	{
		// Blocks the caller until the reader thread stores the reply and notifies on the socket; a
		// reply stored before the wait starts is not waited for. Calling this from the reader thread
		// would block that thread.
		newGoal = null;
		writeMessage(CommandType.GET_NEW_GOAL);
		synchronized (socket)
		{
			try
			{
				while (newGoal == null)
					socket.wait();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return newGoal;
	}

	// ----------------------------------------------------------------------------------
	public void addGoal(int parent, Goal goal)
	{
		// Ids travel as decimal strings, e.g. addGoal(4, g) sends data ["4", JSON of g].
		writeMessage(CommandType.ADD_GOAL, String.valueOf(parent),
				gson.toJson(goal));
	}

	// ----------------------------------------------------------------------------------
	public void updateGoal(Goal goal)
	{
		writeMessage(CommandType.UPDATE_GOAL, gson.toJson(goal));
	}

	// ----------------------------------------------------------------------------------
	public void addRootGoal(Goal goal) throws RemoteException
	{
		writeMessage(CommandType.ADD_ROOT_GOAL, gson.toJson(goal));
	}

	// ----------------------------------------------------------------------------------
	public void deleteGoal(int parent, int goalId)
	{
		writeMessage(CommandType.DELETE_GOAL, String.valueOf(parent),
				String.valueOf(goalId));
	}

	// ----------------------------------------------------------------------------------
	public void deleteGoalWithID(int goalId)
	{
		writeMessage(CommandType.DELETE_GOAL_WITH_ID, String.valueOf(goalId));
	}

	public void setGoalModel(final GoalModel goalModel)
	{
		// Runs on the reader thread; Utility moves the tree work to the event thread.
		info.setGoalModel(goalModel);
		Utility.expandGoalTreeState(ElteTo.treeGoals, true);
	}

	public void setModelRepository(ModelRepository modelRepository)
	{
		info.setModelRepository(modelRepository);
	}

	public void setActiveModelKey(String activeModelkey)
	{
		info.setActiveModelKey(activeModelkey);
	}

	public void setTransition(int templateId, String locationId)
	{
		// The device's panel must be set before connecting, or this call has no row to reach.
		info.getPanel().setTransition(templateId, locationId);
	}

	public void setData(int templateId,
			HashMap<String, Object> data)
	{
		info.getPanel().updateData(templateId, data);
	}
}

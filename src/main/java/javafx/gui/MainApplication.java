/*
 * JavaFX entry point that loads the Application.fxml layout and its stylesheet, hands the stage to
 * the controller, registers one device per command-line argument, then shows the window. The raw
 * arguments are captured in init, which runs before start.
 */
package javafx.gui;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.gui.view.controller.ApplicationController;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class MainApplication extends Application {

	List<String> rawArguments = new ArrayList<String>();

	@Override
	public void init() throws Exception {
		super.init();
		rawArguments = getParameters().getRaw();
	}

	@Override
	public void start(Stage primaryStage) {
		try {
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApplication.class.getResource("view/Application.fxml"));
			AnchorPane page = loader.load();

			ApplicationController controller = loader.getController();
			controller.setStage(primaryStage);
			
			// Arguments become devices with ports counting up from 9000, so the third argument
			// connects to localhost:9002.
			for( int i=0; i<rawArguments.size(); i++) {
				controller.addDevice( rawArguments.get(i), "localhost:" + String.valueOf(9000+i), -1,-1);
			}
			
			Scene scene = new Scene(page);
			scene.getStylesheets().add(MainApplication.class.getResource("view/application.css").toExternalForm());

			// Closing the window ends the whole JVM, including any background threads.
			primaryStage.setOnCloseRequest(event -> System.exit(0));

			primaryStage.setScene(scene);
			primaryStage.setTitle("ElteTo");
			primaryStage.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		launch(args);
	}

}

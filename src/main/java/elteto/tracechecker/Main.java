/*
 * Command-line runner that checks models against recorded traces. It checks either one model and
 * trace pair given with -f, or every .xml model in a folder paired with a .txt trace. Each pair
 * runs in its own StateChecker, whose start blocks until the trace finishes; a mismatch ends the
 * whole process from inside the checker.
 */
package elteto.tracechecker;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;

public class Main {

	public static void main(String[] args) {
		String folderPath = System.getProperty("user.dir")+"/tests/";
		int timeUnit = 10;
		String modelFilePath = null;
		String traceFilePath = null;
		if (args.length != 0) {
			// -f consumes the next two arguments as model and trace paths, and -d the next one as
			// the folder. -t consumes its next argument only if it is an integer; otherwise it
			// reports and leaves that argument to be read as an option.
			for(int i = 0; i<args.length; i++){
				if (args[i].equals("-f")) {
					i= i+1;
					modelFilePath = args[i];
					i= i+1;
					traceFilePath = args[i];
				}
				else if (args[i].equals("-t")) {
					if(i + 1 < args.length && args[i + 1].matches("-?\\d+"))
					{
						i= i+1;
						timeUnit = Integer.parseInt(args[i]);
					}
					else{
						System.out.println("Provided time unit is not of type integer.");
					}
				}else if(args[i].equals("-d")){
					i= i+1;
					folderPath = args[i];
				}
			}
		} else {
			System.out.println("Using default folder path and time unit.");
		}
		if(modelFilePath != null){
			StateChecker stateChecker = new StateChecker();
			stateChecker.start(modelFilePath, traceFilePath, timeUnit);
		}
		else{
			Path dirPath = Paths.get(folderPath);
			// A path that is not a directory ends the run with no output.
			if(Files.isDirectory(dirPath)){
				File dir = new File(folderPath);

				File[] files = dir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.toLowerCase().endsWith(".xml");
					}
				});
				
				File[] traceFiles = dir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.toLowerCase().endsWith(".txt");
					}
				});
				List<String> errors = new LinkedList<>();
				for(File model: files){
					boolean traceFound = false;
					for(File trace: traceFiles){
						String[] tString=trace.getName().split("\\.");
						String[] mString=model.getName().split("\\.");
						// Files pair by the text before their first dot, so "bus.xml" matches
						// "bus.txt" or "bus.log.txt"; the first matching trace is used.
						if(tString[0].equals(mString[0])){
							traceFound = true;
							System.out.println("\nExecuting:"+model.getName());
							StateChecker stateChecker = new StateChecker();
							stateChecker.start(model.getAbsolutePath(), trace.getAbsolutePath(), timeUnit);
							break;							
						}
					}
					if(!traceFound){
						errors.add("Trace file of the "+model.getName()+" not found!");
					}
				}
				// Only missing traces are listed here, because a failing trace exits the process
				// and never returns to this loop.
				if(!errors.isEmpty()){
					System.out.println();
					for(String s :errors){
						System.out.println(s);						
					}
				}
				else{
					System.out.println("All tests are successful!");
				}
			}
		}
	}
}

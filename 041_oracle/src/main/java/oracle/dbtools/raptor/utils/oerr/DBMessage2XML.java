package oracle.dbtools.raptor.utils.oerr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

/**
 * Converts .msg message files into one index.xml plus numbered sequence XML files, each holding a
 * run of consecutive messages so a lookup parses only one small file.
 */
public class DBMessage2XML {
	public static int SPLITINTO = 10; //number of sequence files to create

	WriteXML wXML = null;
	/**
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("Set the input (.msg) and output (.xml) diectories run the code and copy over and checkin the new files");
		
		(new Oerr()).oerr("tns", "0");
		
		// Exits straight after the lookup check, so the conversion below never runs until this
		// line is removed.
		System.exit(0);
		
		/*
		 * input is all msg files.
		 * output is index.xml and the oerr sequence files
		 * also processes using default of ten splits
		 */
		(new DBMessage2XML()).process(
				"/home/devuser/separation/permanent_tmp/inputmesgfiles", 
				"/home/devuser/separation/permanent_tmp/xmlmessagefiles");
	} 

	/**
	 * @param sourceDir
	 * @param outputDir
	 * gathers all the information
	 * @throws Exception 
	 */
	private void process(String sourceDir, String outputDir) throws Exception {
		// The directories are parsed as URLs, so they need a scheme such as file: or the
		// constructor throws.
		URL source = new URL(sourceDir);

		/*
		 * go through all files and do each one that is a .msg file
		 */
		System.out.print("Processing:");
		
		wXML = new WriteXML();
		wXML.setupIndexFile(outputDir);
		File [] items = new File(source.toURI()).listFiles();
		for (int i = 0; i < items.length; ++i) {
			// Any name ending in "msg" is taken, with or without the dot.
			if(items[i].getName().toLowerCase().endsWith("msg")){
				processFile(items[i].toURI().toURL(), outputDir);
			}
		}
		
		/*
		 * add the index lines to the index.xml file
		 */
		wXML.finishIndexFile();
		
		/*
		 * just time the output functions
		 */
		WriteXML xxx = new WriteXML();
		long xx = System.currentTimeMillis();
		xxx.getByIndex(outputDir, "tns", "100");
		System.out.println(System.currentTimeMillis()-xx);
		xx = System.currentTimeMillis();
		xxx.getByIndex(outputDir, "tns", "0");
		System.out.println(System.currentTimeMillis()-xx);
		
	}

	/**
	 * @param url
	 * @param outputDir
	 * @throws Exception 
	 */
	private void processFile(URL url, String outputDir) throws Exception {
		BufferedReader mesgFile = new BufferedReader(new InputStreamReader(new FileInputStream(new File(url.toURI()))));
		String s = null;
		Error err = null;
		int count = 1;
		ArrayList<Error> errList = new ArrayList<Error>();
		
		/*
		 * build a list of Error objects
		 */
		while((s = mesgFile.readLine())!= null){
			// A line starting with a digit opens a new message and closes the one being built, so
			// every header line becomes its own entry.
			if(s.length()>0 && (Character.isDigit(s.charAt(0)))){
				if(err != null) {
					errList.add(err);
				}
				err = new Error(s);
			} else if (err != null && s.indexOf("//") == 0 && s.indexOf("///")!= 0 && !s.matches("^\\/\\/[ \t]*$")){
					err.addText(s);
			} else {
					if(err != null){
						errList.add(err);
						err = null;
					}
			}
		};
		mesgFile.close();
		// Saves the message still open when the file ends without a closing line.
		if(err != null){
			errList.add(err);
			err = null;
		}
		
		/*
		 * Work out the number of errors per sequence file
		 */
		int seqCount = 1;
		int n = 1;
		int first = 0;
		int last = 0;
		String language = "us";
		
		if(SPLITINTO < 2){
			seqCount = errList.size();
		} else {
			// Dividing by SPLITINTO - 1 leaves a remainder group, so the default of 10 gives about
			// ten files: 95 messages give 10 per file and nine files plus one of 5. With fewer
			// messages than SPLITINTO - 1, each message gets its own file.
			seqCount = Math.max(1, errList.size() / (SPLITINTO-1));
		}
		count = 1;
		
		/*
		 * write the sequence files and index lines as XML
		 */
		String fileSequence = new File(url.toURI()).getName();
		for(Error e : errList) {
			// The first message of each group opens a new sequence file and records its number as
			// the group minimum.
			if((count-1) % seqCount == 0){
				first = new Integer(e.getErrorNum());
				// The file path must contain "us.msg"; indexOf returns -1 otherwise and substring
				// throws.
				wXML.startSequenceFile(fileSequence.substring(0, fileSequence.indexOf(language + ".msg")), new Integer(n).toString(), language);
			}
			wXML.writeOneSequence(e.getErrorNum(), e.toString());
			
			/*
			 * test if time to split xml file
			 */
			if(count % seqCount == 0 || count == errList.size()  ){
				last = new Integer(e.getErrorNum());

				wXML.addIndexLine(fileSequence.substring(0, fileSequence.indexOf(language + ".msg")), new Integer(n).toString(), language, new Integer(first).toString(), new Integer(last).toString());
				wXML.finishSequenceFile();
				n++;
			}
			
			count++;
		}
		
	}
	
	/**
	 * One message: the header line split into number, sub number and text, plus the formatted
	 * cause and action lines.
	 */
	class Error {
		String errNum;
		String _errSubNum;
		String _errMsg;
		String _lastGrp;
		Error(String errrrr){
			// The limit of 3 keeps commas inside the message text; a header with fewer than two
			// commas throws ArrayIndexOutOfBoundsException.
			String[] tk = errrrr.split(",", 3);
			errNum = tk[0];
			_errSubNum = tk[1];
			_errMsg = tk[2];
		}
		public String getErrorNum(){
			return errNum;
		}
		StringBuffer _payload = new StringBuffer();
		public void addText(String s){
			// Drops the leading "//" token up to the first space; a line with no space adds an
			// empty string.
			s = s.indexOf(" ")>0?s.substring(s.indexOf(" ")).trim():"";
			
			if(s.matches("^\\*[A-Za-z ]+:.*")){
				String[] bb =  s.split(":", 2);
				String prefix = "           ";
				// Pads or cuts the "*Label:" heading to 11 characters so text lines up, e.g.
				// "*Cause:" becomes "*Cause:    ". Text after a second colon is kept by the split.
				_payload.append((bb[0].trim()+":"+prefix).substring(0, prefix.length())+ new StringBuilder(bb.length>1?bb[1].trim()+"\n":"\n"));
				_lastGrp = bb[0];
			} else if (_lastGrp != null){
				String prefix = "                       ";

				_payload.append((prefix).substring(0, 11)+ s+"\n");
				
			}
			
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();

			sb.append(errNum);
			sb.append(".");
			sb.append(_errSubNum);
			sb.append(" - ");
			sb.append(_errMsg);
			
			sb.append("\n");
			
			sb.append(_payload);
			return sb.toString();
		}
		
	}
}

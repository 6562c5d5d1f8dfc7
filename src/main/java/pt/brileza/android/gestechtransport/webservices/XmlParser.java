/*
 * Parses an XML web-service response with a pull parser and saves each dataset block as a row
 * through the shared DatabaseManager. parseResponse scans the start tags: a DATASET_RETURN tag
 * hands the parser to parseElement, which reads the table name and passes the parser on to
 * parseTable. parseTable collects field names and values until the matching closing tag. An Error
 * tag with a non-zero or non-numeric code ends parsing with -1, a failed save ends it with -10,
 * and otherwise the result is 0.
 */
package pt.brileza.android.gestechtransport.webservices;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.Log;

public class XmlParser {
	
	private static final String TAG = "XmlParser";
	
	private static final String DATASET = "DATASET_RETURN";
	private static final String ERROR = "Error";
	
	//Type
	public static int TYPE_GENERAL_DATA = 1;
	public static int TYPE_OCCASIONAL_REQUESTS = 2;
	
	//Database
	private DatabaseManager dbManager = DatabaseManager.getInstance();
	
	private int type;
	
	
	public XmlParser(int type) {
		this.type = type;
	}
	
	
	/**
	 * Tags are matched by prefix, so any name beginning with DATASET_RETURN or Error counts.
	 * Datasets that come before a failing Error tag have already been stored when -1 is returned.
	 */
	public int parseResponse(String response) throws XmlPullParserException, IOException {
		int returnCode = 0;
	    
		XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        
        parser.setInput(new StringReader ( response));
        int eventoType = parser.getEventType();	
        while (eventoType != XmlPullParser.END_DOCUMENT){
            if(eventoType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.startsWith(DATASET)) {
	    			returnCode = parseElement(parser);
					// parseElement returns -1 only when parseTable threw, for example because the
					// database insert failed.
					if (returnCode == -1) {
						return -10;
					}    		
                } else if(name.startsWith(ERROR)) {
                	eventoType = parser.next();
                	// If the Error tag is empty or is followed directly by another tag, no code is
                	// checked and scanning goes on.
                	if(eventoType == XmlPullParser.TEXT) {
	                	String text = parser.getText();
	                	// Any error code other than 0 is treated as a failure
	                	try {
	            			int errorNumber = Integer.parseInt(text.trim());
	                		if(errorNumber != 0) {
	                			throw new Exception();
	                		}
	            		} catch (Exception e) {
	            			Log.v(TAG, "Error text: " + text);
	            			Log.e(TAG, "An error occurred on data loading: " + text, null);
	            			return -1;
	            		}
                	}
                }
            }
            eventoType = parser.next();
        }
        System.out.println("End document");
		return returnCode;
	}
	
	
   /**
    * Expects the dataset tag to be followed directly by a name element that holds the table name.
    * Any other layout returns 0 without storing anything, and parseResponse keeps scanning.
    */
   private int parseElement(XmlPullParser parser) throws XmlPullParserException, IOException {
	   int eventType;
	   String tablename;
	   
	   //Next tag (name)
	   eventType = parser.next();
	   if(eventType == XmlPullParser.START_TAG) {
		   //Next (name text)
			eventType = parser.next();
			if(eventType == XmlPullParser.TEXT) {
				tablename = parser.getText();
				//Next (</name>)
				eventType = parser.next();
			} else {
				return 0;
			}
	   } else {
			return 0;
	   }
	   
	   try {
		   parseTable(parser,tablename);
	   } catch (Exception e) {
		   return -1;
	   }
	   
	   return 0;
	}
	
	
	private int parseTable(XmlPullParser parser, String tablename) throws XmlPullParserException, IOException {
		int eventType;
		
		ArrayList<String> atributtesName = new ArrayList<String>();
	    ArrayList<String> values = new ArrayList<String>();
		
	    // Each pass assumes the current event is a field's start tag. The short-circuit means
	    // getName is only compared for END_TAG events.
	    while(!((eventType = parser.next()) == XmlPullParser.END_TAG && parser.getName().startsWith(DATASET))) {
    		//Name element
    		String text = parser.getName();
    		atributtesName.add(text);
    		
    		//Value element
    		eventType = parser.next();
    		if(eventType == XmlPullParser.TEXT) {
    			text = parser.getText();
    			values.add(text);
    		} else if(eventType == XmlPullParser.END_TAG) {
    			// An element with no content gives END_TAG at once, so the null value keeps both
    			// lists aligned and there is no closing tag left to skip.
    			values.add(null);
    			continue;
    		}
    		
    		//Next tag (closing tag of the element)
    		eventType = parser.next();
	    }
	    
		try {
			dbManager.addElement(values, atributtesName, tablename);
		} catch (Exception e) {
			Log.e(TAG, "Error adding the element to: " + tablename, e);
			// Rethrown as IOException so that parseElement returns -1, which parseResponse then
			// turns into -10.
			throw new IOException();
		}
	    
		return 0;
	}

}

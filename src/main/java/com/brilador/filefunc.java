/*
 * Reads, writes, appends and deletes small text files in the app's private storage through the
 * given Context. getFileValue rebuilds the text line by line. appendFileValue and setFileValue
 * both hand off to writeToFile with a different mode. IO failures are caught and reported as null
 * or false instead of being thrown.
 */
package com.brilador;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class filefunc {
public static String getFileValue(String fileName, Context ctx) {
		
		// Stays null if the file cannot be opened or read, so callers must check for null.
		String value = null; 
        try  
        {  
        		StringBuffer outStringBuf = new StringBuffer(); 
        		FileInputStream fIn = ctx.openFileInput( fileName ); 
        		InputStreamReader isr = new InputStreamReader ( fIn ) ; 
        		BufferedReader inBuff = new BufferedReader ( isr ) ; 
        		String inputLine = null ; 
			
        		//Read the content in the InputStream 
        		while (( inputLine = inBuff.readLine()) != null  ) 
        		{ 
        			outStringBuf.append(inputLine); 
        			// readLine drops line endings, so each line gets "\n" back; a file without a
        			// final newline gains one.
        			outStringBuf.append("\n"); 
        		} 
			
        		inBuff.close(); 
        		value = outStringBuf.toString(); 
	       
		} catch ( IOException e ) 
	      {} 
		
		return value; 
	}
	
	public static boolean appendFileValue ( String fileName, String value, Context ctx) 
	{ 
		return ( writeToFile( fileName,value,ctx,Context.MODE_APPEND )); 
	}
	
	public static boolean setFileValue ( String fileName, String value, Context ctx ) 
	{ 
		// MODE_PRIVATE replaces any existing content, unlike MODE_APPEND above.
		return ( writeToFile( fileName,value,ctx,Context.MODE_PRIVATE )); 
	}

	public static boolean writeToFile(String fileName, String value,Context ctx, int op) 
	{ 
		boolean bReturn = false; 
		// Any other mode skips the write and returns false.
		if (( op == Context.MODE_PRIVATE ) || 
				( op == Context.MODE_WORLD_READABLE ) || ( op == Context.MODE_WORLD_WRITEABLE ) || 
				( op == Context.MODE_APPEND ))
			try  
			{  
				FileOutputStream fOut = ctx.openFileOutput( fileName, op ); 
				OutputStreamWriter osw = new OutputStreamWriter ( fOut );  
				// Write the string to the file 
				osw.write ( value ); 
				osw.flush(); 
				osw.close(); 
				bReturn = true; 
			
			} catch ( IOException e ) 
			{ 
			
			} 
			return bReturn; 
		} 
	
	public static void deleteFile ( String fileName, Context ctx ) 
	{ 
		ctx.deleteFile(fileName); 
	} 
}

/*
 * Holds the chess-server connection settings and two grab pattern lists, and stores them in a text
 * file as one key=value line per setting. FirstTimeLoading checks whether that file exists; if it
 * doesn't, Set_defaults fills the fields and writes the file through Save_Options. Get_Options
 * reads the file back into the fields. In memory each list is a string with a ';' after every
 * entry, and getNextPartBy picks single entries out of it.
 */
package com.brilador;

import android.content.Context;

public class r3fics {
	
	private Context context() {
		return brilador.getAppContext();
	}
	
	public String Server;
	public String Port;
	public String UserLogin;
	public String Password;
	public String StartCmds;
	
	public GrabData Grab = new GrabData();
	public class GrabData {
		public String Mask;
		public String NotMask;
	}
	
	String FicsOpt = "ficsopt.txt"; // options file
	

	
	/**
	 * The add helpers append to the current field values, so the fields are cleared before the
	 * adds. Because this method ends by saving, calling it also overwrites the options file.
	 */
	public void Set_defaults()
	{
			Server="freechess.org";
			Port="5000";
			UserLogin="guest";
			Password="";
			StartCmds="";
			
			Grab.Mask="";
			Grab.NotMask="";
			
			fstCmdsAdd("set silence 1");
			fstCmdsAdd("set shout 0");
			fstCmdsAdd("set kibitz 0");
			fstCmdsAdd("set tell 0");
			fstCmdsAdd("set chanoff 1");
			fstCmdsAdd("set echo 1");
			fstCmdsAdd("set style 1");
			
			fstGrabAddMask("play");
			fstGrabAddMask("blitz|standard");
			fstGrabAddMask("seeking 10|seeking 15|seeking 20");
			fstGrabAddNotMask("BadUser1");
			fstGrabAddNotMask("BadUser2");
		
			Save_Options();					
	}
	
	void fstCmdsAdd(String s)
	{
		// Every entry keeps a trailing ';', so two adds give "set silence 1;set shout 0;".
		StartCmds+=s+';';
	}
	
	void fstGrabAddMask(String s)
	{
		Grab.Mask+=s+';';
	}
	
	void fstGrabAddNotMask(String s)
	{
		Grab.NotMask+=s+';';
	}
	
	/**
	 * Returns the trimmed part at 0-based index part_number, or null if there is none; for
	 * example, part 1 of "a; b;c" split by ';' is "b".
	 */
	public String getNextPartBy(char by,int part_number,String SS) {
		String s;
		int j;
		int cur,next;

		s=null;
		cur=0;
		for(j=0;!(j>part_number || cur>=SS.length());j++) {
			if(j>0) {
				// When indexOf found no separator, next is -1 and cur becomes 0, so the previous
				// part was the last one. Tracing "a;b" with part 2: "a", then "b", then this check
				// gives null.
				if(cur<1) {
					s=null;
					break;
				}
			}
		
			next=SS.indexOf(by,cur);
			if(next>=0) {
				s=SS.substring(cur,next);
			} else {
				if(cur==0) {
					s=SS;
				} else {
					s=SS.substring(cur);
				}
			}
			
			cur=next+1;
				
			s=s.trim();			
		}
		
		// Ending before part_number was reached (SS ends with by) means there is no such part.
		return (j>part_number ? s : null);
	}//public String getNextPartBy(char by,int part_number,String SS) {



	public boolean FirstTimeLoading(){
		String option_file;
		boolean r = false;
		
		// A null result is taken to mean no options have been saved yet.
		option_file=filefunc.getFileValue(FicsOpt,context());
		if (option_file == null) {
			Set_defaults();
			r = true;
		}
		return r;
	}

	public void Get_Options() {
		int lf,eq;
		String param,option_file;
		
		// options file
		option_file=filefunc.getFileValue(FicsOpt,context());
		// Fields are cleared only when the file exists, so any key missing from the file is left
		// empty.
		if (option_file != null) {			
			Server="";
			Port="";
			UserLogin="";
			Password="";
			StartCmds="";
			
			Grab.Mask="";
			Grab.NotMask="";

			while (option_file.length() > 0){
				lf = option_file.indexOf('\n');
				eq = option_file.indexOf('=');
				if (lf >= 0) {
					param=option_file.substring(0,lf);
					option_file = option_file.substring(lf+1);
				} else {
					param=option_file;
					option_file = "";
				}
				// The key is matched by prefix and the value is everything after the '=', so a
				// value may itself contain '='.
				if (eq > 0) {
					if(param.startsWith("Server")) Server = param.substring(eq+1);
					if(param.startsWith("Port")) Port = param.substring(eq+1);
					if(param.startsWith("UserLogin")) UserLogin = param.substring(eq+1);
					if(param.startsWith("Password")) Password = param.substring(eq+1);
					if(param.startsWith("StartCmds")) StartCmds = param.substring(eq+1);
					
					if(param.startsWith("GrabMask")) Grab.Mask = param.substring(eq+1);
					if(param.startsWith("GrabNotMask")) Grab.NotMask = param.substring(eq+1);
				}//if (eq > 0) {
			}//loop
			
		}//if (option_file != null) {
	}//public void Get_Options() {	
	
	public void Reset_Options(){
		// After the file is deleted, the next FirstTimeLoading call writes the defaults again.
		filefunc.deleteFile(FicsOpt,context());
	}
	
	void Save_Options()
	{
		String SS="";
	
		SS+="Server=" + Server+"\n";
		SS+="Port=" + Port+"\n";
		SS+="UserLogin=" + UserLogin+"\n";
		SS+="Password=" + Password+"\n";
		// The trailing ';' is dropped, so the file holds "a;b".
		SS+="StartCmds=" + CutLastSemi(StartCmds)+"\n";
		
		SS+="GrabMask=" + CutLastSemi(Grab.Mask)+"\n";
		SS+="GrabNotMask=" + CutLastSemi(Grab.NotMask)+"\n";
			
		filefunc.setFileValue(FicsOpt,SS,context());		
	}
			
	String CutLastSemi(String st)
	{		
		String s;
		int j;
		
		// Newlines become ';' so that each value stays on its own line in the file.
		s=st.replace('\n',';');
		
		j=s.length()-1;
		if(s.length()>0) {
			if(s.charAt(j)==';') s=s.substring(0,j);
		}
		
		return s;		
	}
}

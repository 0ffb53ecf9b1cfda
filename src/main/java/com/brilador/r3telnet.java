/*
 * Acts as a line-based TCP client. CreateSocket opens the connection and its streams, and it must
 * run before Send, ReadLn or CloseSocket. ReadLn polls without blocking: it collects the bytes
 * that have already arrived in inbuffer and returns the text up to the first CR, or "" if no full
 * line has arrived yet.
 */
package com.brilador;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

class r3telnet {

	Socket Soc;
	DataInputStream DIn;
	DataOutputStream DOut; 
	boolean active=false;

	public String ServerName="";
	public Integer Port=0;
	
	String inbuffer="";
	
	char CR=13,LF=10;

	boolean CreateSocket()
	{
		InetAddress IA;
		active=false;
		try
		{
			IA=InetAddress.getByName(ServerName);
			// A port of 0 counts as unset and is replaced by 5000 in the field itself.
			if(Port==0) Port=5000;
			Soc=new Socket(IA, Port);
			DIn = new DataInputStream(Soc.getInputStream());
			DOut = new DataOutputStream(Soc.getOutputStream());
			if(Soc!=null && DIn!=null && DOut!=null) active=true;
		}
		catch (UnknownHostException e)
		{			
			e.printStackTrace();
		}
		catch (IOException e)
		{			
			e.printStackTrace();
		}

		return active;
	}
	
	void CloseSocket()
	{		
		try
		{
			Soc.close();
			DIn.close();
			DOut.close();
			active=false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}//void CloseSocket()
	
	
	boolean IsInBuffer()
	{
		int h,q;
		
		h=0;
		try
		{
			h=DIn.available();
		}
		catch (IOException e){CloseSocket();}
		
		// Reads only bytes already available, so it never blocks. Each byte becomes one char,
		// 0..255.
		for(q=0;q<h;q++)
		{			
			try
			{				
				inbuffer+=(char)DIn.readUnsignedByte();
			}
			catch (IOException e)
			{			
				e.printStackTrace();
			}
		}
		return inbuffer.indexOf(CR)>=0;
	}//boolean IsInBuffer()
	
	
	void Send(String cmd)
	{								
		try
		{
			// Each command is sent followed by CR LF.
			DOut.write((cmd+CR+LF).getBytes());
		}
		catch (IOException e)
		{			
			e.printStackTrace();
		}
	}
	String ReadLn(){
		String r;
		char c;
		int q;
		
		r ="";
		if(IsInBuffer()) {
			for(q=0;q<inbuffer.length();q++) {
				c = inbuffer.charAt(q);
				r += c;
				if(c == CR) {
					// The returned line includes its CR. Any LF after it stays at the front of
					// inbuffer and begins the next line.
					inbuffer = (q+1)<inbuffer.length() ? inbuffer.substring(q+1): "";
					return r;
				}
			}					
		}//if(IsInBuffer()) {
		
		return r;
	}//String ReadLn(){

}//class r3telnet

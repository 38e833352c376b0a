/*
 * Holds one saved module record: an id, a MAC string, a password, and a name and pulse string for
 * each of four relays numbered 1 to 4. Both constructors fill in defaults first. DatabaseHandler
 * then copies the fields to and from table rows through the numbered getters and setters.
 */
package com.cysanix.iobluetoothle;

class DBModule {
	/**
	 * Stays 0 after the no-argument constructor until set_id is called; update and delete in
	 * DatabaseHandler match rows on this value.
	 */
	public long _id;
	private String _mac;
	private String _password;
	private String _d1_name;
	private String _d2_name;
	private String _d3_name;
	private String _d4_name;
	private String _d1_pulse;
	private String _d2_pulse;
	private String _d3_pulse;
	private String _d4_pulse;
	
	public DBModule(int id)
	{		
		_id = id;
		setDefaultValues();
	}
	
	public DBModule()
	{
		setDefaultValues();
	}

	/**
	 * New records start with a placeholder MAC, relay names Relay 1 to Relay 4, and pulse "0" on
	 * every relay, so no field is null before it is set.
	 */
	public void setDefaultValues()
	{
		_mac = "0:0:0:0:0:0";
		_password = "password";
		_d1_name = "Relay 1";
		_d1_pulse = "0";
		_d2_name = "Relay 2";
		_d2_pulse = "0";
		_d3_name = "Relay 3";
		_d3_pulse = "0";
		_d4_name = "Relay 4";
		_d4_pulse = "0";
	}
	
	public void set_id(long id)  { _id = id;  }
	public void set_mac(String mac)  { _mac = mac;  }
	public void set_password(String pwd)  { _password = pwd;  } 
	
	/**
	 * A number outside 1 to 4 matches no case, so the call changes nothing and reports no error;
	 * set_pulse behaves the same way.
	 */
	public void set_name(String name, int number)  
	{ 
		switch (number)
		{
		  case 1: _d1_name = name; break;
		  case 2: _d2_name = name; break;
		  case 3: _d3_name = name; break;
		  case 4: _d4_name = name; break;
		}
	} 
	
	public void set_pulse(String value, int number)  
	{ 
		switch (number)
		{
		  case 1: _d1_pulse = value; break;
		  case 2: _d2_pulse = value; break;
		  case 3: _d3_pulse = value; break;
		  case 4: _d4_pulse = value; break;
		}
	} 


	public long get_id()  { return _id;  }
	public String get_mac()  { return _mac;  }
	public String get_password()  { return _password;  } 
	
	/**
	 * A number outside 1 to 4 returns the fallback string assigned before the switch; get_pulse
	 * falls back to "0" in the same way.
	 */
	public String get_name(int number)  
	{ 
		String str = "huh?";
				
		switch (number)
		{
		  case 1: str = _d1_name; break;
		  case 2: str = _d2_name; break;
		  case 3: str = _d3_name; break;
		  case 4: str = _d4_name; break;
		}
		
		return str;
	} 
	
	public String get_pulse(int number)  
	{ 
		String str = "0";
				
		switch (number)
		{
		  case 1: str = _d1_pulse; break;
		  case 2: str = _d2_pulse; break;
		  case 3: str = _d3_pulse; break;
		  case 4: str = _d4_pulse; break;
		}
		
		return str;
	} 
	
}

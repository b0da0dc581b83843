/*
 * Records an error as a scope, a log time string and a message. Scope ties each category to a
 * fixed int, and fromValue maps an int back to its scope. getLocalLogTime passes the stored time
 * through DateUtils.getTimeFromServerTime.
 */
package com.selnetra.bean;

import com.selnetra.core.utils.DateUtils;

public class ErrorLog
{
	public enum Scope {
		/**
		 * The int values are not consecutive: no scope uses 3.
		 */
		UNKNOWN(0),
		PRINTER(1),
		NETWORK(2),
		DATABASE(4),
		ORDER(5),
		SYSTEM(6);

		private final int value;

		Scope(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		/**
		 * Linear search over values(); for example, 5 gives ORDER, while 3 or 7 gives UNKNOWN.
		 */
		public static Scope fromValue(int value) {
			for (Scope scope : Scope.values()) {
				if (scope.getValue() == value) {
					return scope;
				}
			}
			return Scope.UNKNOWN;
		}
	}

	protected Scope m_Scope;
	protected String m_LogTime;
	protected String m_Message;

	public ErrorLog()
	{
		// UNKNOWN and empty strings keep the getters non-null until a null is stored.
		this.m_Scope = Scope.UNKNOWN;
		this.m_LogTime = "";
		this.m_Message = "";
	}

	/**
	 * The message comes before the log time in this parameter list.
	 */
	public ErrorLog(Scope scope, String message, String logTime)
	{
		this.m_Scope = scope;
		this.m_LogTime = logTime;
		this.m_Message = message;
	}

	public Scope getScope() {
		return m_Scope;
	}

	public void setScope(Scope scope) {
		this.m_Scope = scope;
	}

	public String getLogTime() {
		return m_LogTime;
	}

	public void setLogTime(String logTime) {
		this.m_LogTime = logTime;
	}

	public String getLocalLogTime() {
		return DateUtils.getTimeFromServerTime(m_LogTime);
	}

	public String getMessage() {
		return m_Message;
	}

	public void setMessage(String message) {
		this.m_Message = message;
	}
}

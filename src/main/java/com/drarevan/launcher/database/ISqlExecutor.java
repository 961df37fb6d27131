/*
 * Declares a contract for executing SQL command strings and for closing the database.
 */
package com.drarevan.launcher.database;

public interface ISqlExecutor {

	void execSQLCmd(String sql, boolean sync);
	
	void closeDB();
}

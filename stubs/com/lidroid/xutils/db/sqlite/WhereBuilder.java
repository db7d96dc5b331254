// Stand-in for xUtils 2's WHERE clause builder: "column op ?" terms joined by AND/OR; the values go
// to SQLite as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
	public final StringBuilder sql = new StringBuilder();
	public final List<String> args = new ArrayList<String>();

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().and(column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		return append(" AND ", column, op, value);
	}

	public WhereBuilder or(String column, String op, Object value) {
		return append(" OR ", column, op, value);
	}

	private WhereBuilder append(String join, String column, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(join);
		}
		if (value == null) {
			sql.append('"').append(column).append("\" IS ").append("=".equals(op) ? "" : "NOT ").append("NULL");
		} else {
			// Each value is bound as one parameter, so a collection or array given for IN or
			// BETWEEN goes in as its String.valueOf text, unlike xUtils, which expands it into the
			// list.
			sql.append('"').append(column).append("\" ").append(op).append(" ?");
			args.add(toArg(value));
		}
		return this;
	}

	public static String toArg(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return String.valueOf(value);
	}
}

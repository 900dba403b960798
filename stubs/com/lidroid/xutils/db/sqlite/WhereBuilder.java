/*
 * Stand-in for the xUtils WhereBuilder: builds a WHERE clause whose values are bound as
 * parameters (? placeholders), never written into the SQL text.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();
	private int itemCount;

	private WhereBuilder() {
	}

	/** 空条件，之后用 and/or 追加。 */
	public static WhereBuilder b() {
		return new WhereBuilder();
	}

	/** 以一个条件开始，如 b("billID", "=", 5)。 */
	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().append(null, columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		return append("AND", columnName, op, value);
	}

	public WhereBuilder or(String columnName, String op, Object value) {
		return append("OR", columnName, op, value);
	}

	/** 把另一组条件加括号后以 AND 接上。 */
	public WhereBuilder and(WhereBuilder where) {
		return appendGroup("AND", where);
	}

	/** 把另一组条件加括号后以 OR 接上。 */
	public WhereBuilder or(WhereBuilder where) {
		return appendGroup("OR", where);
	}

	public int getWhereItemSize() {
		return itemCount;
	}

	/** 条件的 SQL 文本（不含 WHERE），值处为 ?。 */
	@Override
	public String toString() {
		return sql.toString();
	}

	/** 与 toString() 中 ? 依次对应的参数值。 */
	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}

	private WhereBuilder appendGroup(String join, WhereBuilder where) {
		if (where == null || where.itemCount == 0) {
			return this;
		}
		if (itemCount > 0) {
			sql.append(' ').append(join).append(' ');
		}
		sql.append('(').append(where.sql).append(')');
		args.addAll(where.args);
		itemCount++;
		return this;
	}

	private WhereBuilder append(String join, String columnName, String op, Object value) {
		if (itemCount > 0 && join != null) {
			sql.append(' ').append(join).append(' ');
		}
		String operator = op.trim().toUpperCase(Locale.US);
		sql.append(quote(columnName));
		if (value == null) {
			if ("=".equals(operator) || "==".equals(operator)) {
				sql.append(" IS NULL");
			} else if ("!=".equals(operator) || "<>".equals(operator)) {
				sql.append(" IS NOT NULL");
			} else {
				throw new IllegalArgumentException("null value with operator " + op);
			}
		} else if ("IN".equals(operator) || "NOT IN".equals(operator)) {
			List<?> values = toList(value);
			sql.append(' ').append(operator).append(" (");
			for (int i = 0; i < values.size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
				args.add(toArg(values.get(i)));
			}
			sql.append(')');
		} else if ("=".equals(operator) || "==".equals(operator) || "!=".equals(operator)
				|| "<>".equals(operator) || "<".equals(operator) || ">".equals(operator)
				|| "<=".equals(operator) || ">=".equals(operator) || "LIKE".equals(operator)
				|| "NOT LIKE".equals(operator)) {
			sql.append(' ').append(operator).append(" ?");
			args.add(toArg(value));
		} else {
			throw new IllegalArgumentException("unsupported operator " + op);
		}
		itemCount++;
		return this;
	}

	private static List<?> toList(Object value) {
		if (value instanceof Collection) {
			return new ArrayList<Object>((Collection<?>) value);
		}
		if (value instanceof Object[]) {
			return Arrays.asList((Object[]) value);
		}
		if (value.getClass().isArray()) {
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
				list.add(java.lang.reflect.Array.get(value, i));
			}
			return list;
		}
		return Collections.singletonList(value);
	}

	/** 参数值与 DbUtils 存储时的写法一致：布尔为 1/0，日期为毫秒数。 */
	static String toArg(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return String.valueOf(value);
	}

	/** 列名加双引号，内部的双引号成对转义。 */
	public static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}

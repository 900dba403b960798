/*
 * Stand-in for the xUtils Selector: describes a query on one entity class (conditions, order,
 * limit, offset) that DbUtils runs with bound parameters.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder whereBuilder;
	private final List<String> orderBy = new ArrayList<String>();
	private int limit = -1;
	private int offset = 0;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.whereBuilder = whereBuilder;
		return this;
	}

	public Selector where(String columnName, String op, Object value) {
		this.whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		where().and(columnName, op, value);
		return this;
	}

	public Selector and(WhereBuilder where) {
		where().and(where);
		return this;
	}

	public Selector or(String columnName, String op, Object value) {
		where().or(columnName, op, value);
		return this;
	}

	public Selector or(WhereBuilder where) {
		where().or(where);
		return this;
	}

	/** 按列升序。 */
	public Selector orderBy(String columnName) {
		return orderBy(columnName, false);
	}

	/** 按列排序，desc 为 true 时降序；可多次调用，依次作为次序键。 */
	public Selector orderBy(String columnName, boolean desc) {
		orderBy.add(WhereBuilder.quote(columnName) + (desc ? " DESC" : " ASC"));
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** 查询条件，没有条件时为 null。 */
	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}

	/** ORDER BY 之后的文本，没有排序时为 null。 */
	public String getOrderBy() {
		if (orderBy.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String item : orderBy) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(item);
		}
		return sb.toString();
	}

	/** 最多返回的行数，-1 为不限。 */
	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}

	private WhereBuilder where() {
		if (whereBuilder == null) {
			whereBuilder = WhereBuilder.b();
		}
		return whereBuilder;
	}
}

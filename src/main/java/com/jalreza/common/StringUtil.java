/*
 * Splits a query string into a key-to-value map, and tests strings for null or emptiness.
 */
package com.jalreza.common;

import java.util.HashMap;
import java.util.Map;

import util001.framework.init.StringConstantsSeven;

public class StringUtil {

	public static Map<String, String> getQueryMap(String query) {
		// query must be non-null. split treats the separator constant as a regular expression.
		String[] params = query.split(StringConstantsSeven.QUERY_PARAM_SEPARATOR);
		Map<String, String> map = new HashMap<String, String>();
		String[] vals = null;
		int paramCount = params.length;

		for(int i = 0; i < paramCount; ++i) {
			String param = params[i];
			// A piece with exactly two parts is stored as a pair, and a bare key maps to null.
			// Pieces that split into more parts are dropped, and a repeated key keeps its last
			// value.
			vals = param.split(StringConstantsSeven.KEY_VALUE_SEPARATOR);
			if(vals != null) {
				try {
					if(vals.length == 2) {
						map.put(vals[0], vals[1]);
					} else if(vals.length == 1) {
						map.put(vals[0], null);
					}
				} catch (ArrayIndexOutOfBoundsException e) {
				}
			}
		}

		return map;
	}

	/**
	 * 文字列が null もしくは空 ("") かを判定します．
	 *
	 * @param value 文字列
	 * @return String が null もしくは空 ("") の場合 true を返し，
	 * そうでなければ false を返す．
	 */
	public static boolean isEmpty(String value) {
		if (value == null) {
			return true;
		} else {
			return value.isEmpty();
		}
	}
}

/*
 * A parsed clock bound: firstExpr minus secondExpr is at most value.
 */
package elteto.tracechecker;

import java.util.List;

public class TimeExpression {
	List<String> firstExpr , secondExpr;
	String value;
	
	@Override
	public String toString() {
		return firstExpr+"-"+secondExpr+"<="+value;
	}
}

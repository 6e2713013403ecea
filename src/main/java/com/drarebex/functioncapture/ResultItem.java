package com.drarebex.functioncapture;

/**
 * Combined text item for analysis view: Holds text and result, both displayed in one row of an expandable list view
 *
 */
public class ResultItem {
	/**
	 * text is the row label and result is the value text, both shown in the same row.
	 */
	private String text;
	private String result;
	
	public final String getName(){
		return text;
	}
	
	public final void setName(String text){
		this.text = text;
	}
	
	public final String getResult(){
		return result;
	}
	
	public final void setResult(String result){
		this.result = result;
	}
	
}

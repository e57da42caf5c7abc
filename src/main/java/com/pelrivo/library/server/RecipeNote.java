/*
 * A recipe note with a string id and its text, plus a sync key built from the id.
 */
package com.pelrivo.library.server;

public class RecipeNote {
	private String id;
	private String txt; //the note itself
	
	public RecipeNote() {
		
	}
	
	public RecipeNote(String id, String txt) {
		this.id = id;
		this.txt = txt;
	}
	
	public String getId() {
		return id;
	}

	public String getSyncDid()
	{
        // The key is the id with the prefix "recipes"; for example, id "42" gives "recipes42", and
        // a null id gives "recipesnull".
        return "recipes" + this.id;
	}
	
	public String getTxt() {
		return txt;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setTxt(String txt) {
		this.txt = txt;
	}
}

/*
 * Contract for a screen that supplies its comments plus an id and id type.
 */
package com.beltato;

import com.beltato.api.Comment;

import java.util.List;

public interface CommentActivity {
	public List<Comment> getComments();
	public String getId();
	public String getIdType();
}

package com.solrovo.hexin.models;

/**
 * The images of a hot comment.
 */
public class HotCommentImage {

}

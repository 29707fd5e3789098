/*
 * Holds an article's id and title as plain strings, read and written through getters and setters
 * with no checks or defaults.
 */
package com.dranono.android.kunappcollect.entity;

public class CustomArticle {

    private String ArticleId;
    private String ArticleTitle;

    public String getArticleId() {
        return ArticleId;
    }

    public void setArticleId(String articleId) {
        ArticleId = articleId;
    }

    public String getArticleTitle() {
        return ArticleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        ArticleTitle = articleTitle;
    }
}

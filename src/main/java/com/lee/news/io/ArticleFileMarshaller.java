package com.lee.news.io;

import android.content.Context;

import com.lee.news.model.Article;

import java.util.List;

/**
 * Persists the saved article list as one serialized object in app-private storage.
 */
public class ArticleFileMarshaller extends FileMarshaller<List<Article>> {

    protected static final String FILE_NAME = "saved-articles.ser";

    public ArticleFileMarshaller(Context context) {
        super(context);
    }

    /**
     * Returns null when the file is missing or cannot be deserialized.
     */
    public List<Article> load() {
        return super.load(FILE_NAME);
    }

    /**
     * Overwrites any previously saved list under the same fixed file name.
     */
    public void save(List<Article> articles) {
        super.save(articles, FILE_NAME);
    }

}

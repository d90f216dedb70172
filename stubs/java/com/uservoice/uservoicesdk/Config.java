/*
 * Stores the site and options set on it; no getter reads them back.
 */
package com.uservoice.uservoicesdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UserVoice SDK's Config: the support forum's site and the options the app sets.
 */
public class Config {
    private final String site;
    private boolean showForum = true;
    private boolean showPostIdea = true;
    private int topicId = -1;
    private Map<String, String> customFields = new HashMap<>();

    public Config(String site) {
        this.site = site;
    }

    public void setShowForum(boolean showForum) {
        this.showForum = showForum;
    }

    public void setShowPostIdea(boolean showPostIdea) {
        this.showPostIdea = showPostIdea;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setCustomFields(Map<String, String> customFields) {
        this.customFields = new HashMap<>(customFields);
    }
}

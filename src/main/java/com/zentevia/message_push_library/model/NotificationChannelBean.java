/*
 * Immutable settings for one notification channel: all four values are fixed at construction and
 * only read back.
 */
package com.zentevia.message_push_library.model;

/**
 * 一个通知渠道的设置：渠道 id、显示名称、提示音（raw 资源 id）和说明
 */
public class NotificationChannelBean {
    private final String id;
    private final String name;
    /**
     * A raw resource id; 0 is stored as given, and nothing here checks it.
     */
    private final int sound;
    private final String description;

    public NotificationChannelBean(String id, String name, int sound, String description) {
        this.id = id;
        this.name = name;
        this.sound = sound;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSound() {
        return sound;
    }

    public String getDescription() {
        return description;
    }
}

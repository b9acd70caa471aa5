package net.dorrara.mediatagsdk.models;

/**
 * Вызывается списком событий после каждого добавления и удаления
 */
public interface ListBehaviorHandler {
    void afterAdded();

    void afterDeleted();
}

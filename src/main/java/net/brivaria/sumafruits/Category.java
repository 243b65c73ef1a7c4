/*
 * Keeps the three strings the constructor is given. Only title and image have getters, so
 * same-package code such as HomeCategoriesAdapter reads id directly.
 */
package net.brivaria.sumafruits;

/**
 * A product category: id, title and image.
 */
public class Category {
    String id, title, image;

    public Category(String id, String title, String image) {
        this.id = id;
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}

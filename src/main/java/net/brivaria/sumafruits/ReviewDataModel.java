/*
 * Holds one review as six public strings set once by the constructor, so the rating and the
 * creation time are kept as text.
 */
package net.brivaria.sumafruits;

/**
 * One product review.
 */
public class ReviewDataModel {
    public String id, name, email, message, ratings, created_at;

    public ReviewDataModel(String id, String name, String email, String message, String ratings, String created_at) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.message = message;
        this.ratings = ratings;
        this.created_at = created_at;
    }
}

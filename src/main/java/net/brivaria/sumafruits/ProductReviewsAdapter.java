package net.brivaria.sumafruits;

/**
 * Only the type of an unused ProductDetails field: ProductDetails draws its review cards itself.
 */
public class ProductReviewsAdapter {
}

package net.brivaria.sumafruits;

/**
 * A category in Home's horizontal category row.
 */
public class HomeCategory extends Category {
    public HomeCategory(String id, String title, String image) {
        super(id, title, image);
    }
}

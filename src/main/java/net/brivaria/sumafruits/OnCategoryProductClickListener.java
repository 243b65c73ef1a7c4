package net.brivaria.sumafruits;

/** Listener type the listing adapters hold; nothing calls it yet. */
public interface OnCategoryProductClickListener {
}

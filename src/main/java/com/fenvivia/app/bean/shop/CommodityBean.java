/*
 * Holds one shop product: an id, name, price, a main image, the images text and a
 * descriptionImage, all stored as given with no parsing; CommodityAdapter shows the name, price
 * and image.
 */
package com.fenvivia.app.bean.shop;

import java.io.Serializable;

/**
 * Must stay Serializable: the product screens pass it as an Intent extra. images is a
 * JSON array of image URLs, as text.
 */
public class CommodityBean implements Serializable {
    private int id;
    private String name;
    /**
     * price is a double; CommodityAdapter formats it through RegexUtil.convertRate2Decimal before
     * adding the yuan unit.
     */
    private double price;
    private String image;
    /**
     * images stays a raw string; turning it into a list, and dealing with null or malformed JSON,
     * falls to whoever reads it.
     */
    private String images;
    private String descriptionImage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getDescriptionImage() {
        return descriptionImage;
    }

    public void setDescriptionImage(String descriptionImage) {
        this.descriptionImage = descriptionImage;
    }
}

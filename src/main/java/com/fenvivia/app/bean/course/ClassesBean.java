/*
 * Carries one class record as private fields, each with a plain getter and setter that store and
 * return the value unchanged, with no checks, defaults or conversion.
 */
package com.fenvivia.app.bean.course;

import java.io.Serializable;

/**
 * Must stay Serializable: CourseBean, PurchasedCourseBean and OrderBean hold it, and
 * CourseOrderActivity receives it as an Intent extra.
 */
public class ClassesBean implements Serializable {
    /**
     * Every field is a primitive or a String, so Java serialization needs no extra work; adding a
     * field whose type is not Serializable would make putting this object in an Intent fail at
     * runtime.
     */
    private int id;
    private String name;
    private String teacherName;
    private String subjectName;
    private int courseTypeId;
    private String characteristic;
    private String characteristic2;
    private int sales;
    /**
     * price is a plain double with no rounding here; turning it into display text is left to the
     * caller.
     */
    private double price;
    private int lectures;
    private int second;
    /**
     * isFinished and isBuy are ints rather than booleans, so readers compare numbers; like the
     * other ints they read 0 until set.
     */
    private int isFinished;
    private int isBuy;
    /**
     * progress is a double stored as given; no range is enforced here.
     */
    private double progress;
    private String image;
    /**
     * image1 is separate from image; neither setter copies one into the other.
     */
    private String image1;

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

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getCourseTypeId() {
        return courseTypeId;
    }

    public void setCourseTypeId(int courseTypeId) {
        this.courseTypeId = courseTypeId;
    }

    public String getCharacteristic() {
        return characteristic;
    }

    public void setCharacteristic(String characteristic) {
        this.characteristic = characteristic;
    }

    public String getCharacteristic2() {
        return characteristic2;
    }

    public void setCharacteristic2(String characteristic2) {
        this.characteristic2 = characteristic2;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getLectures() {
        return lectures;
    }

    public void setLectures(int lectures) {
        this.lectures = lectures;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }
}

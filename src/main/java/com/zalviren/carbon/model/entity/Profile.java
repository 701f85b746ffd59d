/*
 * Mutable profile bean; every field is a nullable String, null until set.
 * UserInfoFragmentPresenter shows it and sends it to the account server for registering or
 * updating.
 */
package com.zalviren.carbon.model.entity;

public class Profile {
    private String firstName;
    private String lastName;
    private String title;
    private String company;
    private String bio;
    /**
     * placeId and placeAddress are set separately; nothing here keeps them in step.
     */
    private String placeId;
    private String placeAddress;
    private String pictureUrl;

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public String getBio() { return bio; }
    public void setBio(String bio) { this.bio = bio; }
    public String getPlaceId() { return placeId; }
    public void setPlaceId(String placeId) { this.placeId = placeId; }
    public String getPlaceAddress() { return placeAddress; }
    public void setPlaceAddress(String placeAddress) { this.placeAddress = placeAddress; }
    public String getPictureUrl() { return pictureUrl; }
    public void setPictureUrl(String pictureUrl) { this.pictureUrl = pictureUrl; }
}

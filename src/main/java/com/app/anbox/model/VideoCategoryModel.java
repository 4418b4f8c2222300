/*
 * Model class that declares no fields or methods.
 */
package com.app.anbox.model;

public class VideoCategoryModel {

}

/*
 * Groups a list of media items with a list of categories, offers a deep copy of both, and finds a
 * master category across several groups. The copy constructor rebuilds each element through its
 * own copy constructor, so editing the copy leaves the source untouched.
 */
package com.pridalor.nm.model;

import java.util.ArrayList;

/**
 * Media Items model
 */
public class MediasItem {

  /**
   * Default constructor
   */
  public MediasItem() {

  }

  /**
   * Copy constructor
   */
  public MediasItem(MediasItem in) {
    // A null list in the source stays null in the copy.
    if (in.mediasArray != null) {
      mediasArray = new ArrayList<>();

      for (MediaItem itemClone : in.mediasArray) {
        mediasArray.add(new MediaItem(itemClone));
      }
    }

    if (in.mediaCategories != null) {
      mediaCategories = new ArrayList<>();

      for (MediaCategoryItem categoryClone : in.mediaCategories) {
        mediaCategories.add(new MediaCategoryItem(categoryClone));
      }
    }
  }

  /**
   * Returns the master category with the given category ID from the media categories of the list
   */
  public static MediaCategoryItem getMasterCategoryFromList(ArrayList<MediasItem> medias,
                                                            int MASTER_CATEGORY_ID) {
    // Scans groups and their categories in list order and returns the first match, or null; medias
    // and each mediaCategories must be non-null. For example, with argument 7 only a category with
    // masterCategoryId 0 and categoryId 7 matches.
    for (MediasItem item : medias) {
      for (MediaCategoryItem category : item.mediaCategories) {
        if (category.masterCategoryId == 0 && category.categoryId == MASTER_CATEGORY_ID) {
          return category;
        }
      }
    }
    return null;
  }

  @Override
  public String toString() {
    // Concatenates categories first, then media items, with no separators; returns "" when both
    // lists are null.
    String data = "";

    if (mediaCategories != null) {
      for (MediaCategoryItem item : mediaCategories) {
        data += item.toString();
      }
    }

    if (mediasArray != null) {
      for (MediaItem item : mediasArray) {
        data += item.toString();
      }
    }

    return data;
  }

  public ArrayList<MediaItem> mediasArray;
  public ArrayList<MediaCategoryItem> mediaCategories;
}

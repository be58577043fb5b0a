package com.pridalor.nm.view.trainingprogram.model.progressbar;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A step label of a progress bar section: its title and the page it opens.
 */
public class LabelsItem {

	@Expose
	@SerializedName("Label")
	private String label;

	@Expose
	@SerializedName("PageNum")
	private Integer pageNum;

	public String getLabel() {
		return label;
	}

	public Integer getPageNum() {
		return pageNum;
	}
}

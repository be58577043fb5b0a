/*
 * Describes one coloured span of the progress bar, read by Gson from the keys CurrentStep,
 * StartStep, Color and Labels; ProgressBarModel orders these spans by startStep.
 */
package com.pridalor.nm.view.trainingprogram.model.progressbar;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Section {

	@SerializedName("CurrentStep")
	private Integer currentStep;

	@SerializedName("StartStep")
	private Integer startStep;

	@SerializedName("Color")
	private String color;

	@SerializedName("Labels")
	private List<LabelsItem> labels;

	public void setCurrentStep(int currentStep) {
		this.currentStep = currentStep;
	}

	/**
	 * Unboxes the Integer field, so it throws NullPointerException when CurrentStep was absent
	 * from the JSON and the setter was never called.
	 */
	public int getCurrentStep() {
		return currentStep;
	}

	public void setStartStep(Integer startStep) {
		this.startStep = startStep;
	}

	public Integer getStartStep() {
		return startStep;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return color;
	}

	public void setLabels(List<LabelsItem> labels) {
		this.labels = labels;
	}

	public List<LabelsItem> getLabels() {
		return labels;
	}

}

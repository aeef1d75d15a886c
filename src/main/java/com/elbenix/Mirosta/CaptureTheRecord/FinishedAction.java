/*
 * Parses one config entry such as "vote somemap" into a finished option taken from the first word
 * and a parameter that JoinString builds from the words after it, and prints the pair back in the
 * same form.
 */
package com.elbenix.Mirosta.CaptureTheRecord;

public class FinishedAction {
	
	CaptureTheRecord.FinishedOption option;
	String parameter;
	
	public FinishedAction(String configString){
		String[] split = configString.split(" ");
		option = LoadFinishedOption(split[0]);
		if (split.length > 1){
			parameter = CaptureTheRecord.JoinString(split, " ", 1);
		} else {
			parameter = "";
		}
	}
		
	/**
	 * Matching ignores case; an unknown word is logged and, like null or an empty word, falls back
	 * to None.
	 */
	CaptureTheRecord.FinishedOption LoadFinishedOption(String val){
		if (val == null){return CaptureTheRecord.FinishedOption.None;}
		String lwrVal = val.toLowerCase();
		if (lwrVal.equals("none")){
			return CaptureTheRecord.FinishedOption.None;
		} else if (lwrVal.equals("reloadbackup")){
			return CaptureTheRecord.FinishedOption.ReloadBackup;
		} else if (lwrVal.equals("vote")){
			return CaptureTheRecord.FinishedOption.Vote;
		} else if (lwrVal.equals("")){
			return CaptureTheRecord.FinishedOption.None;
		} else {
			System.out.println("Invalid Finished Option: " + val);
			return CaptureTheRecord.FinishedOption.None;
		}
	}
	
	public CaptureTheRecord.FinishedOption getOption(){return option;}
	public String getParameter(){return parameter;}
	
	@Override
	public String toString(){
		String delim = " ";
		// With no parameter no trailing space is added, so the action prints as its option alone.
		if (parameter.length() == 0){delim = "";}
		return option.toString() + delim + parameter;
	}
}

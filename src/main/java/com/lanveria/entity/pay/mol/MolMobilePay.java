package com.lanveria.entity.pay.mol;

import android.app.Activity;

public class MolMobilePay {
	private Activity context;
	public MolMobilePay(Activity context) { 
		this.context = context;
	}
	/**
     *  Opens the Mol payment page at the given url in a dialog.
     */
	public  void pay(String url){
		// Each call builds and shows a new dialog; no dialog is reused.
		MolMobilePayDialog  dialog=new MolMobilePayDialog(context);
		dialog.loadWeb(url);

	}


	
}

/*
 * Lets the user view and change the cloud server address and port. onCreate fills the two fields
 * from GlobalSingleton's OPTION_ADDRESS and OPTION_PORT, or from defaults when no address is
 * stored. Save checks the address against Android's web URL pattern and parses the port, then
 * stores both in GlobalSingleton and GlobalACS and closes; back just closes.
 */
package zenlara.com.sacsffmpeg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityOption extends AppCompatActivity implements  AdapterView.OnItemClickListener,View.OnClickListener {
	public static final String[] m_astrnameDetail = {"Address", "Port"};
	Context 		m_context 	= null;
	String 			m_straddress;
	int     		m_iport;
	ImageButton 	m_navigBack;
	ImageButton 	m_saveOption;
	Button 			m_buttonImage;
	EditText		m_editAddressVal;
	EditText		m_editPortVal;
	GlobalSingleton m_singleton;


	@Override
	public void onClick(View v) {

		switch(v.getId()){
			case R.id.backoption:{
				try{
					m_navigBack.setImageResource(R.drawable.back_click);
					finish();
				}catch(Exception e){
				}
			}  break;
			case R.id.buttonimage:{
				m_buttonImage.setBackgroundColor(0xFF333333);
				Intent intent = new Intent(m_context, ActivityPhoto.class);
				((Activity)m_context).startActivityForResult(intent, 1);
			}  break;
			case R.id.saveoption:{
				try{

				String strError = null;
				m_saveOption.setImageResource(R.drawable.select_click);
				Editable etexItem 	= m_editAddressVal.getText();
				if(etexItem != null)
					m_straddress	= etexItem.toString();
				else
					m_straddress	= "cloud.server.example";
				// GlobalACS gets the address before it is checked, so a rejected address is still
				// held there even though nothing is persisted.
				GlobalACS.m_strCloudServerAddress = m_straddress;
				if(isValidUrl(m_straddress) == false){
					strError 		= new String("Invalid URL Address") ;
				}else{
					etexItem 		= m_editPortVal.getText();
					if(etexItem != null){
						// parseInt throws on empty or non-numeric text; the outer catch swallows
						// it, leaving the screen open and nothing saved.
						m_iport 		= Integer.parseInt(etexItem.toString());
						// A zero or negative port shows an error, but 1000 is still copied to
						// GlobalACS, e.g. input "0" leaves GlobalACS port at 1000.
						if(m_iport <= 0){
							strError = new String("Invalid Port") ;
							m_iport = 1000;
						}
						GlobalACS.m_iCloudServerPort = m_iport;
					}
				}
				// Settings are persisted and the screen closed only when neither check failed.
				if(strError != null){
					Toast.makeText(this,strError,Toast.LENGTH_LONG).show();
				}else{
					m_singleton.put("OPTION_ADDRESS",		m_straddress);
					m_singleton.put("OPTION_PORT",		m_iport);
					finish();
				}
				}catch (Exception e){
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_option);

		m_context = this;
		m_singleton = GlobalSingleton.getInstance(this);

		TextView textTitle = (TextView) findViewById(R.id.optiontitle);
		String title = String.valueOf(textTitle.getText());
		try {
			// Appends "(Ver" plus the package version name; if the lookup fails the title stays
			// unchanged.
			title = title + "(Ver"
					+ this.getBaseContext().getPackageManager().getPackageInfo(this.getBaseContext().getPackageName(),
					0).versionName + ")";
		} catch (PackageManager.NameNotFoundException e) {
		}
		textTitle.setText(title);

		m_editAddressVal = (EditText)findViewById(R.id.addressValue);
		m_editPortVal = (EditText)findViewById(R.id.portValue);
		m_straddress 			= m_singleton.getString("OPTION_ADDRESS");
		// The port is shown only when positive; otherwise its field keeps the layout's text.
		if(m_straddress != null  && m_straddress != ""){
			m_editAddressVal.setText(m_straddress);
			m_iport 			= m_singleton.getInt("OPTION_PORT");
			if(m_iport > 0){
				m_editPortVal.setText(new Integer(m_iport).toString());
			}
		}else{
			m_editAddressVal.setText("cloud.server.example");
			m_editPortVal.setText("9500");
		}

		m_buttonImage 			= (Button)findViewById(R.id.buttonimage);

		m_navigBack 			= (ImageButton) findViewById(R.id.backoption);
		m_navigBack.setOnClickListener(this);

		m_saveOption 			= (ImageButton)findViewById(R.id.saveoption);
		m_saveOption.setOnClickListener(this);

	}

	/**
	 * Lowercases first, and matches() requires the whole string to fit the pattern, not just a
	 * substring.
	 */
	private boolean isValidUrl(String url) {
		Pattern p = Patterns.WEB_URL;
		Matcher m = p.matcher(url.toLowerCase());
		return m.matches();
	}
}

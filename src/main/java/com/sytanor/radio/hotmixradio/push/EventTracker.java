/*
 * Registers a device's push token as an endpoint with Amazon SNS. The constructor decrypts the
 * access key and secret from string resources with Crypto, and builds a client for US West 2 only
 * when both are available. registerDevice then sends a CreatePlatformEndpointRequest for the
 * token. Any failure during registration, including the case where no client was built, is caught
 * and printed.
 */
package com.sytanor.radio.hotmixradio.push;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.RadioApplication;
import com.sytanor.radio.hotmixradio.media.Crypto;

import java.security.GeneralSecurityException;

public class EventTracker {
 private AmazonSNS snsClient = null;

 String awsKey;
 String awsSecret;

 public EventTracker(){
  try {
   awsKey = Crypto.decrypt(RadioApplication.getAppContext().getResources().getString(R.string.enc_seed),
           RadioApplication.getAppContext().getResources().getString(R.string.aws_key));
   awsSecret = Crypto.decrypt(RadioApplication.getAppContext().getResources().getString(R.string.enc_seed),
           RadioApplication.getAppContext().getResources().getString(R.string.aws_secret));
  } catch (GeneralSecurityException e) {
   // A failed decryption leaves that field null, so the check below skips building the client.
   e.printStackTrace();
  }

   // Initialize the SNS client with the decrypted
   // AWS credentials and region.
  if(awsKey != null && awsSecret != null) {
   snsClient = new AmazonSNSClient(new BasicAWSCredentials(awsKey, awsSecret));
   snsClient.setRegion(Region.getRegion(Regions.US_WEST_2));
  }
 }

 public void registerDevice(String token){
  try {
   CreatePlatformEndpointRequest endpointRequest = new CreatePlatformEndpointRequest();
   endpointRequest.setToken(token);
   endpointRequest.setPlatformApplicationArn("arn:aws:sns:us-west-2:000000000000:app/GCM/YOUR_PLATFORM_APPLICATION");
   snsClient.createPlatformEndpoint(endpointRequest);
  } catch (Exception e){
   e.printStackTrace();
  }
 }
}

/*
 * Fills a VastVideoBannerInfo from VAST XML as a SAX handler, then writes a status code to an
 * APIResult when the document ends. startElement clears the text buffer, characters appends to it,
 * and endElement trims it and stores it in a field chosen by the tag name and by which creative
 * (Companion, Linear or NonLinear) is open. The flags record that open creative between callbacks.
 * AdTitle and Impression are stored whatever creative is open.
 */
package com.zalnodex.api;

import com.zalnodex.unit.VastVideoBannerInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VastParser extends DefaultHandler {

	private static final String classTag = "VastParser";
    
	/**
	 * Target object that receives every value read; the caller passes it in.
	 */
	VastVideoBannerInfo vast;
	APIResult result;
	boolean isCompanion = false;
	boolean isLinear = false;
	/**
	 * Set by a NonLinear start tag. endElement has no branch that clears it.
	 */
	boolean isNonLinear = false;
	/**
	 * Marks that the open Tracking tag inside a Linear has event="start", so endElement keeps its
	 * URL.
	 */
	boolean isTrackingStart = false;
	/**
	 * Text of the element being read, collected over one or more characters calls.
	 */
	String temp;

	VastParser(VastVideoBannerInfo vast, APIResult result) {
		this.vast = vast;
		this.result = result;
	}

	public void startDocument() throws SAXException {

	}

	public void endDocument() throws SAXException {
		// With banner info, a non-linear click-through wins (NLIN), then a companion tracking URL
		// (COMP), else FAIL. Without banner info, the status is NONE when the Ad id is empty or absent,
		// otherwise FAIL.
		if(vast.bannerInfo!=null){
			if(!vast.bannerInfo.nonLinearClickThrough.isEmpty()){
				result.setStatus("NLIN");
			}else if(!vast.bannerInfo.trackingEvent.isEmpty()){
				result.setStatus("COMP");
			}else{
				result.setStatus("FAIL");
			}
		}else{
			if(vast.adId == null || vast.adId.isEmpty()){
				result.setStatus("NONE");
			}else{
				result.setStatus("FAIL");
			}
		}
	}

	public void startElement(String namespaceURI, String localName,	String qName, Attributes atts) throws SAXException {

		// Only text after the latest start tag is kept, so a parent's text that comes before a
		// child element is lost.
		temp = "";
		
		// While a Linear is open, Companion, NonLinear and Ad start tags are not recognized here.
		if (isLinear) {
			if (localName.equals("Tracking") && atts.getValue("event").equals("start")) {
				isTrackingStart = true;
			}

		} else{
			if(localName.equals("Companion")){
				vast.createAdBannerInfo();
				isCompanion = true;
				// Integer.valueOf throws NumberFormatException on a non-numeric width, and that
				// ends the parse.
				vast.bannerInfo.width = Integer.valueOf(atts.getValue("width"));
				vast.bannerInfo.height = Integer.valueOf(atts.getValue("height"));
				
			}else if(localName.equals("Linear")){
				vast.createAdVideoInfo();
				isLinear = true;
				
			}else if(localName.equals("NonLinear")){
				vast.createAdBannerInfo();
				isNonLinear = true;
				vast.bannerInfo.width = Integer.valueOf(atts.getValue("width"));
				vast.bannerInfo.height = Integer.valueOf(atts.getValue("height"));
				
			}else if(localName.equals("Ad")){
				// getValue gives null when there is no id attribute, and endDocument then reports
				// NONE if no banner info was built.
				vast.adId = atts.getValue("id");
			}
		}
	}
 
	public void endElement(String namespaceURI, String localName, String qName)	throws SAXException {

		// Trimming removes the whitespace and line breaks around a URL or CDATA block.
		temp = temp.trim();
		if (localName.equals("AdTitle")) {
			vast.adTitle = temp;
			
		}else if (localName.equals("Impression")) {
			// A later Impression overwrites an earlier one.
			vast.impression = temp;

		}else if(localName.equals("Companion")){
			isCompanion = false;
			
		}else if(localName.equals("Linear")){
			isLinear = false;
			
		}else if(localName.equals("VAST")){
			
		}else{
			// The open creative is checked in order Companion, Linear, NonLinear, so a Companion
			// takes precedence.
			if(isCompanion){
				if (vast.bannerInfo != null) {
					if (localName.equals("StaticResource")) {
						vast.bannerInfo.img = temp;
						
					}else if(localName.equals("Tracking")){
						// Each Tracking inside a Companion overwrites the previous one, so the
						// last one wins.
						vast.bannerInfo.trackingEvent = temp;
					}
				}
				
			}else if(isLinear){
				if (vast.videoInfo != null) {
					if (localName.equals("Duration")) {
						vast.videoInfo.duration = temp;
						
					}else if(localName.equals("Tracking")){
						if (isTrackingStart) {
							vast.videoInfo.trackingStart = temp;
						}
						// The flag is cleared after every Tracking close, so each Tracking must
						// match event="start" again.
						isTrackingStart = false;
						
					}else if(localName.equals("ClickThrough")){
						vast.videoInfo.clickThrough = temp;
						
					}else if(localName.equals("MediaFile")){
						vast.videoInfo.video = temp;
					}
				}
				
			}else if(isNonLinear){
				if (vast.bannerInfo != null) {
					if (localName.equals("StaticResource")) {
						vast.bannerInfo.img = temp;
						
					}else if(localName.equals("NonLinearClickThrough")){
						vast.bannerInfo.nonLinearClickThrough = temp;
					}
				}
			}
		}
	}

	public void characters(char ch[], int start, int length) {
		// The parser may split one element's text across several calls, so the chunks are joined
		// here.
		temp = temp + new String(ch, start, length);
	}
}

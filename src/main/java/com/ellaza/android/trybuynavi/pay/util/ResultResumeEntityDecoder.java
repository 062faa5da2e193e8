/*
 * Parses an XML payment result string into a ResultResumeEntity using SAX. getEntity returns null
 * for null or blank input. Otherwise it turns off external entity loading, feeds the string to a
 * SAXDecoder and returns the entity that handler filled. SAXDecoder remembers the name of the
 * element being read, and characters copies that element's text into the matching entity setter.
 */
package com.ellaza.android.trybuynavi.pay.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ResultResumeEntityDecoder {
	
	public ResultResumeEntity getEntity(String resultStr){
		
		// Null or whitespace-only input returns null without building a parser.
		if(resultStr==null || "".equals(resultStr.trim())){
			return null;
		}
		
		// 使用Sax解析帮助类
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXDecoder sd = null;
		try {
			XMLReader xmlReader = factory.newSAXParser().getXMLReader();
			// 不解析外部实体
			try {
				// If the parser rejects either feature, the exception is only logged and parsing
				// continues.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				e.printStackTrace();
			}
			sd = new SAXDecoder();
			xmlReader.setContentHandler(sd);
			// 解析xml流
			InputSource is = new InputSource(new StringReader(resultStr));
			xmlReader.parse(is);
		}catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Parse and I/O errors are only logged, so the returned entity holds whatever fields were
		// set before the error.
		ResultResumeEntity entity = sd.getEntity();

		return entity;
	}
	

	public class SAXDecoder extends DefaultHandler {
		ResultResumeEntity entity = new ResultResumeEntity();
		String tagName = "";
		String merchantPublicCert = "";

		public ResultResumeEntity getEntity(){
			return entity;
		}

		public SAXDecoder(){
		}

		public void startDocument() throws SAXException{
		}

		public void endDocument() throws SAXException{
		}

		/**
		 * Records the element whose text characters will receive next.
		 */
		public void startElement(String namespaceURI,String localName,String qName,Attributes attr)throws SAXException{
			tagName = localName;
		}

		public void endElement(String namespaceURI,String localName,String qName) throws SAXException{
			// Clearing the name keeps whitespace between a closing tag and the next element from
			// being stored in the last field.
			tagName = "";
			if(localName.equals("upomp")){
			}
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			// Each known element name maps to one entity setter, and text under any other element
			// is ignored.
			if (tagName.equals("application")) {
				String application = new String(ch, start, length);
				entity.setApplication(application);
			} else if (tagName.equals("merchantId")) {
				String merchantId = new String(ch, start, length);
				entity.setMerchantId(merchantId);
			} else if (tagName.equals("merchantOrderId")) {
				String merchantOrderId = new String(ch, start, length);
				entity.setMerchantOrderId(merchantOrderId);
			} else if (tagName.equals("merchantOrderTime")) {
				String merchantOrderTime = new String(ch, start, length);
				entity.setMerchantOrderTime(merchantOrderTime);
			} else if (tagName.equals("merchantOrderAmt")) {
				String merchantOrderAmt = new String(ch, start, length);
				entity.setMerchantOrderAmt(merchantOrderAmt);
			} else if (tagName.equals("cupsQid")) {
				String cupsQid = new String(ch, start, length);
				entity.setCupsQid(cupsQid);
			} else if (tagName.equals("cupsTraceNum")) {
				String cupsTraceNum = new String(ch, start, length);
				entity.setCupsTraceNum(cupsTraceNum);
			} else if (tagName.equals("cupsTraceTime")) {
				String cupsTraceTime = new String(ch, start, length);
				entity.setCupsTraceTime(cupsTraceTime);
			} else if (tagName.equals("cupsRespCode")) {
				String cupsRespCode = new String(ch, start, length);
				entity.setCupsRespCode(cupsRespCode);
			} else if (tagName.equals("respCode")) {
				String respCode = new String(ch, start, length);
				entity.setRespCode(respCode);
			} else if (tagName.equals("respDesc")) {
				String respDesc = new String(ch, start, length);
				entity.setRespDesc(respDesc);
			} 
			
		}

	}
}

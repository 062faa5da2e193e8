/*
 * Turns a payment result XML string into a ResultResumeEntity in one SAX pass. getEntity builds a
 * parser, hands the text to an inner SAXDecoder and returns the entity that handler filled. The
 * handler remembers the name of the element just opened and, when character data arrives, stores
 * it in the matching entity field. Elements with other names are ignored, so the entity holds only
 * the fields that were found.
 */
package com.ellaza.android.pay.utils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ResultResumeEntityDecoder {
	/**
	 * 返回成功后所需要转换的实体。
	 */
	public ResultResumeEntity getEntity(String xml) {
		ResultResumeEntity entity = null;
		// Null, empty or whitespace-only input skips parsing and returns null.
		if (xml != null && !"".equals(xml.trim())) {
			String resultStr = xml;
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXDecoder sd = null;
			try {
				SAXParser parser = factory.newSAXParser();
				XMLReader xmlReader = parser.getXMLReader();
				sd = new SAXDecoder();
				// 禁止解析外部实体，解析器不支持时保持默认设置
				try {
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
				}
				xmlReader.setContentHandler(sd);
				// Parsing runs synchronously on a reader over the string, so the handler is fully
				// filled once this call returns.
				xmlReader.parse(new InputSource(new StringReader(resultStr)));
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// After a parse or I/O error the exception is only printed, and the entity comes back
			// with whatever fields were set before the failure.
			entity = sd.getEntity();
		}
		return entity;
	}

	/**
	 * 支付结果的SAX解析处理器
	 * 
	 */
	public class SAXDecoder extends DefaultHandler {

		/**
		 * One entity per handler instance, so a fresh SAXDecoder is made for each document.
		 */
		ResultResumeEntity entity = new ResultResumeEntity();
		/**
		 * Name of the innermost open element, or empty between elements; characters uses it to
		 * pick the field.
		 */
		String tagName = "";
		String merchantPublicCert = "";

		public ResultResumeEntity getEntity() {
			return entity;
		}

		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void endDocument() throws SAXException {
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			tagName = localName;
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			// Clearing the name on each closing tag keeps whitespace between elements from being
			// written into the field just closed.
			tagName = "";
			if (localName.equals("upomp")) {
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Each call sets the field from only the chunk passed in; for example
			// <respCode>00</respCode> delivered in one call stores 00 through setRespCode.
			if (tagName.equals("application")) {
				String application = new String(ch, start, length);// 支付
				entity.setApplication(application);
			} else if (tagName.equals("merchantId")) {
				String merchantId = new String(ch, start, length);// 商户代码
				entity.setMerchantId(merchantId);
			} else if (tagName.equals("merchantOrderId")) {
				String merchantOrderId = new String(ch, start, length);// 商户订单号
				entity.setMerchantOrderId(merchantOrderId);
			} else if (tagName.equals("merchantOrderTime")) {
				String merchantOrderTime = new String(ch, start, length);// 商户订单时间
				entity.setMerchantOrderTime(merchantOrderTime);
			} else if (tagName.equals("merchantOrderAmt")) {
				String merchantOrderAmt = new String(ch, start, length);// 商户订单金额
				entity.setMerchantOrderAmt(merchantOrderAmt);
			} else if (tagName.equals("cupsQid")) {
				String cupsQid = new String(ch, start, length);// 查询流水号
				entity.setCupsQid(cupsQid);
			} else if (tagName.equals("cupsTraceNum")) {
				String cupsTraceNum = new String(ch, start, length);// 系统跟踪号
				entity.setCupsTraceNum(cupsTraceNum);
			} else if (tagName.equals("cupsTraceTime")) {
				String cupsTraceTime = new String(ch, start, length);// 交易传输时间
				entity.setCupsTraceTime(cupsTraceTime);
			} else if (tagName.equals("cupsRespCode")) {
				String cupsRespCode = new String(ch, start, length);// 银联响应码
				entity.setCupsRespCode(cupsRespCode);
			}  else if (tagName.equals("respCode")) {
				String respCode = new String(ch, start, length);// 应答码
				entity.setRespCode(respCode);
			} else if (tagName.equals("respDesc")) {
				String respDesc = new String(ch, start, length);// 应答描述
				entity.setRespDesc(respDesc);
			}
		}

	}

}

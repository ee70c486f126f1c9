/*
 * Base for every VAST model class: it checks that the class name matches the XML node name, pulls
 * the element's text or CDATA content, and keeps the parent link and VAST version. Subclasses call
 * a constructor first, parse their own attributes and children, then call check, which reads the
 * field annotations by reflection and enforces the versions listed as required. Visitors walk the
 * tree through accept, and findParent climbs the parent links.
 */
package com.jalreza.vast_player.vast;

import android.text.TextUtils;

import com.jalreza.vast_player.VastVisitor;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class VastElement implements Serializable {

	/**
	 * Copied from the parent during construction; check compares it by exact string with the
	 * annotation version lists, so "4" would not match "4.0".
	 */
	protected String vastVersion;
	private VastElement parent;
	private String content;

	/**
	 * Runtime retention is what lets check see these annotations through getDeclaredAnnotations.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	@interface VastXmlElement {
		String name();
		Bounded bounded();

		String[] optional() default {};
		String[] required() default {};
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	@interface VastXmlAttribute {

		String name();

		String[] optional() default {};
		String[] required() default {};
	}

	public enum Bounded {
		ONE,
		ONE_OR_MORE,
		ZERO_OR_MORE,
		ZERO_OR_ONE;
	}


	public VastElement() {}

	/**
	 * this(node) runs first, so the node-name and content logic is done before the version and
	 * parent are copied; the parent must not be null.
	 */
	public VastElement(VastElement parent, Node node) throws AdstirVastElementException {
		this(node);
		this.vastVersion = parent.vastVersion;
		this.parent = parent;
	}

	public VastElement(Node node) throws AdstirVastElementException {


		String className = this.getClass().getSimpleName();
		// The simple class name must equal the element name exactly, e.g. a Tracking instance can
		// only be built from a Tracking node.
		if (!className.equals(node.getNodeName())) {
			throw new AdstirVastElementException(className + " != " + node.getNodeName());
		}
		Element element = (Element)node;

		// Content is either the single text child or the first CDATA section
		if (!element.hasChildNodes()) {
		} else if (element.getChildNodes().getLength() != 1) {
			for (int i = 0; i < element.getChildNodes().getLength() ; i++) {
				if (element.getChildNodes().item(i).getNodeType() == Node.CDATA_SECTION_NODE) {
					CDATASection cdata = (CDATASection)element.getChildNodes().item(i);
					content = cdata.getData();
					break;
				}
			}
		} else if (element.getFirstChild().getNodeType() == Node.TEXT_NODE) {
			// A single child that is neither text nor CDATA leaves content null.
			content = element.getTextContent();
		} else if (element.getFirstChild().getNodeType() == Node.CDATA_SECTION_NODE) {
			CDATASection cdata = (CDATASection)element.getFirstChild();
			content = cdata.getData();
		}
	}

	/**
	 * Looks only at fields declared on the concrete class, not inherited ones, and ignores the
	 * optional lists entirely. A rule applies only when this element's vastVersion appears in
	 * required. For example, UniversalAdId's idValue lists only "4.0", so a 4.0 document without
	 * that attribute fails, while a 4.1 document without it passes. For element fields, only
	 * ONE_OR_MORE is checked for count, and the field must then be an ArrayList with at least one
	 * item.
	 */
	static void check(VastElement obj, Element currentElement) throws AdstirVastElementException {

		for (Field field : obj.getClass().getDeclaredFields()) {
			for (Annotation anno : field.getDeclaredAnnotations()) {
				if (anno instanceof VastXmlElement) {
					VastXmlElement xmlElement = (VastXmlElement)anno;

					for (String version : xmlElement.required()) {
						if (version.equals(obj.vastVersion)) {
							Object value;
							field.setAccessible(true);
							try {
								value = field.get(obj);
							} catch (Exception e) {
								throw new AdstirVastElementException(e.toString());
							}

							if (value == null) {
								throw new AdstirVastElementException(field.getName() + " attribute is requite, but not found.");
							}

							if (xmlElement.bounded() == Bounded.ONE_OR_MORE) {
								if (value instanceof ArrayList) {
									if (((ArrayList<?>)value).size() < 1) {
										throw new AdstirVastElementException(field.getName() + " element is required bounded 1+, but bounded 0");
									}
								} else {
									throw new AdstirVastElementException(field.getName() + "element is required bounded 1+, but not array");
								}
							}

							// One matching version is enough, so the rest of the version list is
							// skipped.
							break;
						}
					}

				} else if (anno instanceof VastXmlAttribute) {
					VastXmlAttribute xmlAttribute = (VastXmlAttribute)anno;

					for (String version : xmlAttribute.required()) {
						if (version.equals(obj.vastVersion)) {
							field.setAccessible(true);
							Object value;
							try {
								value = field.get(obj);
							} catch (Exception e) {
								throw new AdstirVastElementException(e.toString());
							}

							if (value == null) {
								throw new AdstirVastElementException(field.getName() + " attribute is requite, but not found.");
							}

							if (!currentElement.hasAttribute(xmlAttribute.name())) {
								throw new AdstirVastElementException(field.getName() + " attribute is requite, but not found VAST XML.");
							}

							break;
						}
					}
				}
			}
		}
	}

	public abstract void accept(VastVisitor visitor);

	/**
	 * Compares classes exactly, so a subclass of className does not match; returns null once the
	 * top of the chain is reached.
	 */
	public VastElement findParent(Class<?> className) {
		if (parent == null) {
			return null;
		}

		if (parent.getClass() == className) {
			return parent;
		}

		return parent.findParent(className);
	}

	/**
	 * Returns an empty string for null or empty content, otherwise the stored content with
	 * surrounding whitespace trimmed.
	 */
	public String getContent() {
		if (TextUtils.isEmpty(content)) {
			return "";
		}
		return content.trim();
	}

	public VastElement getParent() {
		return parent;
	}

	/**
	 * Accepts "true" and "false"; otherwise only an integer equal to 1 gives true, so "0", "yes"
	 * or "TRUE" give false. The attribute must not be null.
	 */
	boolean parseAttributeToBoolean(String attr) {
		if (attr.equals("true")) {
			return true;
		} else if (attr.equals("false")) {
			return false;
		}

		int i = 0;
		try {
			i = Integer.parseInt(attr);
		} catch (NumberFormatException e) {
		}
		return i == 1 ? true : false;
	}

	/**
	 * Null or empty input yields defaultValue, so a missing attribute does not become false.
	 */
	boolean parseAttributeToBoolean(String attr, boolean defaultValue) {

		if (TextUtils.isEmpty(attr)) {
			return defaultValue;
		}
		return parseAttributeToBoolean(attr);
	}

	protected void setContent(String s) {
		content = s;
	}

	public void setParent(VastElement parent) {
		this.parent = parent;
	}
}

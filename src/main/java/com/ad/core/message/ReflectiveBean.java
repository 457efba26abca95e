/*
 * Each method walks getClass().getMethods() and keeps methods whose names start with "get" and
 * that take no arguments, skipping getClass and any getter declared on an interface or on a class
 * without a public constructor. The methods it keeps are then invoked on this object, and on the
 * other one for equals. equals and hashCode also read public fields with the same null handling.
 * In equals, hashCode and toString an exception from one getter only drops that getter; in clone
 * it ends the copy.
 */
package com.ad.core.message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

/**
 * Gives subclasses clone, equals, hashCode and toString built from their public getters. A getter
 * counts only if it takes no arguments and its declaring class has a public constructor.
 */
public abstract class ReflectiveBean {
	/**
	 * Creates a fresh instance through the public no-argument constructor, then passes each
	 * getter's result as it is into the setter of the same property. A property with only a
	 * setter, or only a getter, is not copied. Any exception ends the copy and returns the
	 * instance built so far, or null if creating it failed.
	 */
	public Object clone() {
		String classname = getClass().getName();
		Object instance = null;
		try {
			// 通过反射获得类的实例
			instance = Class.forName(classname).newInstance();
			Method getMethods[] = getClass().getMethods();
			// For each getter the whole array is searched again for setters; "g" plus the setter
			// name from its second letter turns setAppId into getAppId, so a match means both
			// methods name the same property.
			for (int i = 0; i < getMethods.length; i++) {
				// 取的一个get方法
				if (getMethods[i].getName().startsWith("get")) {
					// 取得该get方法所在类的类型
					Class typeClass = getMethods[i].getDeclaringClass();
					// 不能为接口,必须有公共构造方法
					if (typeClass.getConstructors().length == 0
							|| typeClass.isInterface()) {
						continue;
					}
					// get方法若包含参数跳过
					if (getMethods[i].getParameterTypes().length > 0) {
						continue;
					}
					// getClass is declared in Object, which has a public constructor, so the
					// declaring-class check alone would not exclude it.
					if (getMethods[i].getName().equals("getClass")) {
						continue;
					}
					// 取的set方法与get对应，如:getName对应setName
					for (int j = 0; j < getMethods.length; j++) {
						// 取的一个set方法
						if (getMethods[j].getName().startsWith("set")) {
							// 定义得到get方法名
							String getterName;
							// 取得该get方法名
							getterName = "g"
									+ getMethods[j].getName().substring(1);
							// 判断当前set方法是否与get方法的set方法相同
							if (getterName.equals(getMethods[i].getName())) {
								// 取得set对应的get方法的返回的值
								Object result[] = { getMethods[i].invoke(
										this, null) };
								// 设置对象的值
								getMethods[j].invoke(instance, result);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return instance;
	}

	/**
	 * Equal only when the runtime classes match exactly and then every kept getter and public
	 * field agrees; two nulls count as equal. Both loops stop at the first mismatch. An exception
	 * from one member leaves result unchanged, so that member is ignored.
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (this == obj) {
			return true;
		} else if (!obj.getClass().equals(getClass())) {
			return false;
		} else {
			Method getMethods[] = getClass().getMethods();
			Field fields[] = getClass().getFields();
			boolean result = true;
			for (int i = 0; result && i < getMethods.length; i++) {
				try {
					// 取的一个get方法
					String methodName = getMethods[i].getName();
					if (methodName.startsWith("get")) {
						// 取得该get方法所在类的类型
						Class typeClass = getMethods[i].getDeclaringClass();
						// 不能为接口,必须有公共构造方法
						if (typeClass.getConstructors().length == 0
								|| typeClass.isInterface()) {
							continue;
						}
						if (methodName.equals("getClass")) {
							continue;
						}
						// get方法若包含参数跳过
						if (getMethods[i].getParameterTypes().length > 0) {
							continue;
						}
						// 取得第一个对象的该get方法返回的值
						Object firstValue = getMethods[i].invoke(this, null);
						// 取得第二个对象的该get方法返回的值
						Object secondValue = getMethods[i]
								.invoke(obj, null);
						// 判断返回值
						if (firstValue != null) {
							result = firstValue.equals(secondValue);
						} else if (secondValue != null) {
							result = secondValue.equals(firstValue);
						}
					}
				} catch (Exception e) {
				}
			}
			for (int i = 0; result && i < fields.length; i++) {
				try {
					// 取得第一个对象的该字段的值
					Object firstValue = fields[i].get(this);
					// 取得第二个对象的该字段的值
					Object secondValue = fields[i].get(obj);
					// 判断返回值
					if (firstValue != null) {
						result = firstValue.equals(secondValue);
					} else if (secondValue != null) {
						result = secondValue.equals(firstValue);
					}
				} catch (Exception e) {
				}
			}
			return result;
		}
	}

	/**
	 * Built from the same getters and public fields as equals, so objects that are equal hash
	 * alike. The values are summed, so the order of the methods does not matter.
	 */
	public int hashCode() {
		int hash = 0;
		Method getMethods[] = getClass().getMethods();
		Field fields[] = getClass().getFields();
		for (int i = 0; i < getMethods.length; i++) {
			try {
				String methodName = getMethods[i].getName();
				Class typeClass = getMethods[i].getDeclaringClass();
				// Same filter as equals, so any property that equals ignores is left out of the
				// hash as well.
				if (methodName.startsWith("get")
						&& typeClass.getConstructors().length != 0
						&& !typeClass.isInterface()
						&& !methodName.equals("getClass")
						&& getMethods[i].getParameterTypes().length == 0) {
					Object value = getMethods[i].invoke(this, null);
					// The sum may overflow and wrap around, which still gives a valid int.
					hash += value == null ? 0 : value.hashCode();
				}
			} catch (Exception e) {
			}
		}
		for (int i = 0; i < fields.length; i++) {
			try {
				Object value = fields[i].get(this);
				hash += value == null ? 0 : value.hashCode();
			} catch (Exception e) {
			}
		}
		return hash;
	}

	/**
	 * 
	 * 通过反射输出类中定义的属性的get方法取得的值
	 */
	public String toString() {
		// Object.toString, which calls the reflective hashCode above, gives the class@hash head.
		// Each kept getter then adds a tab-indented "name = value" line ending in \r\n. The name
		// drops "get" and lowercases the next letter, so getAppId gives appId.
		String propertyName;
		// 取得该类中定义的方法
		Method getMethods[] = getClass().getMethods();
		// 以默认的对象描述开头
		StringBuffer stringBuffer = new StringBuffer(super.toString());
		stringBuffer.append(" = {\r\n");
		// 遍历该类中定义的方法
		for (int i = 0; i < getMethods.length; i++) {
			try {
				// 如果是get方法
				if (getMethods[i].getName().startsWith("get")) {
					// 取得该get方法所在类的类型
					Class typeClass = getMethods[i].getDeclaringClass();
					// 不能为接口,必须有公共构造方法
					if (typeClass.getConstructors().length == 0
							|| typeClass.isInterface()) {
						continue;
					}

					if (getMethods[i].getName().equals("getClass")) {
						continue;
					}
					// get方法若包含参数跳过
					if (getMethods[i].getParameterTypes().length > 0) {
						continue;
					}
					// 取得定义在类里面的名字
					propertyName = getMethods[i].getName().trim()
							.substring(3);
					// 首字母小写的名字
					propertyName = propertyName.substring(0, 1).toLowerCase()
							+ propertyName.substring(1);
					// 取的get方法返回的值
					Object resultValue = getMethods[i].invoke(this, null);

					if (resultValue instanceof Calendar) {
						Calendar thisDate = (Calendar) resultValue;
						String strDate = thisDate.toString();
						stringBuffer.append("\t").append(propertyName).append(
								" = ").append(strDate).append("\r\n");
					} else {
						// 合成要输出的字符串
						stringBuffer.append("\t").append(propertyName).append(
								" = ").append(resultValue).append("\r\n");
					}
				}
			} catch (Exception ex) {
			}
		}
		// The closing brace line is added even when every getter failed.
		return stringBuffer.append("}\r\n").toString();
	}
}

/*
 * Pairs a list of domain codes with their display text; the constructor starts domainCodes as an
 * empty list rather than null.
 */
package com.valdavex.module.mine.teacher.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 老师擅长的领域
 * 
 */
public class TeacherDomainInfo implements Serializable {
	private static final long serialVersionUID = -8968330635144958727L;
	public List<Integer> domainCodes;
	public String domainText;// 擅长领域的文字字符串

	public TeacherDomainInfo(){
		domainCodes = new ArrayList<Integer>();
	}

}

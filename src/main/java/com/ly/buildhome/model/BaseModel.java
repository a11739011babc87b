package com.ly.buildhome.model;

import java.io.Serializable;

/**
 * 所有Model模型的基类
 */
public class BaseModel implements Serializable {
}

package com.allarex.doulao.model;

import java.io.Serializable;

/**
 * 相册
 */
public class Album implements Serializable {
}

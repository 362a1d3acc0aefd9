package com.allarex.doulao.model;

import java.io.Serializable;

/**
 * 首页商家
 */
public class HomePageShop implements Serializable {
}

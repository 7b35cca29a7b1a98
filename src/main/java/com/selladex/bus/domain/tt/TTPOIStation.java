package com.selladex.bus.domain.tt;

/**
 * 图图API中的POI类型，站类型
 * 
 */
public class TTPOIStation extends TTPOI {
}

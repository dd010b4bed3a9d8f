// Stand-in for the ad SDK: an ad answer (the ad service is not rebuilt, so it is empty).
package com.jh.advertisement.bean;

public class AdvertiseResponseDTO {
}

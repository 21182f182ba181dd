// Stand-in for FlycoBanner (not served by any registry): the indicator's select animation, named by its class only.
package com.flyco.banner.anim.select;

public class ZoomInEnter {
}

package com.renrinex.android.asdk.core;

public final class R {
  private R() {
  }

  public static final class color {
    public static int a = 2131099696;

    private color() {
    }
  }

  public static final class dimen {
    private dimen() {
    }
  }

  public static final class drawable {
    public static int a = 2131230822;
    public static int b = 2131230823;
    public static int c = 2131230890;
    public static int d = 2131230950;

    private drawable() {
    }
  }

  public static final class id {
    public static int a = 2131361947;
    public static int b = 2131361948;
    public static int c = 2131361949;
    public static int d = 2131361950;
    public static int e = 2131361951;
    public static int f = 2131361952;
    public static int g = 2131361953;
    public static int h = 2131361954;
    public static int i = 2131361955;
    public static int j = 2131361972;
    public static int k = 2131361987;
    public static int l = 2131362096;
    public static int m = 2131362120;
    public static int n = 2131362172;
    public static int o = 2131362173;
    public static int p = 2131362174;
    public static int q = 2131362175;
    public static int r = 2131362176;
    public static int s = 2131362313;
    public static int t = 2131362359;
    public static int u = 2131362547;
    public static int v = 2131362629;
    public static int w = 2131362630;

    private id() {
    }
  }

  public static final class layout {
    public static int a = 2131558432;
    public static int b = 2131558439;
    public static int c = 2131558461;
    public static int d = 2131558464;
    public static int e = 2131558495;
    public static int f = 2131558499;
    public static int g = 2131558500;
    public static int h = 2131558501;
    public static int i = 2131558502;
    public static int j = 2131558503;
    public static int k = 2131558566;
    public static int l = 2131558567;

    private layout() {
    }
  }

  public static final class string {
    public static int a = 2131886120;
    public static int b = 2131886143;
    public static int c = 2131886201;
    public static int d = 2131886236;
    public static int e = 2131886293;
    public static int f = 2131886386;
    public static int g = 2131886428;
    public static int h = 2131886429;
    public static int i = 2131886430;
    public static int j = 2131886431;
    public static int k = 2131886553;
    public static int l = 2131886913;
    public static int m = 2131886914;
    public static int n = 2131886915;
    public static int o = 2131886916;
    public static int p = 2131886917;
    public static int q = 2131886918;
    public static int r = 2131886922;

    private string() {
    }
  }

  public static final class style {
    private style() {
    }
  }

  public static final class xml {
    private xml() {
    }
  }
}

# Stand-in for the TAS expansion, the plug-in that the TAS app's local server hands out and that
# TasSdk loads with a DexClassLoader: the static members that TasSdk calls, each logging what reached
# it; the game's messages are also kept in `received`. Written in smali (dex assembly) because a
# DexClassLoader loads dex and this machine has no Java-to-dex compiler; the build assembles it into
# the jar that TasProvider's server serves.
.class public Lcom/zalvovan/tas/expansion/TasExpansion;
.super Ljava/lang/Object;

.field private static sdkVersion:Ljava/lang/String;

# what reached sendMessage and sendAsyncMessage, in order
.field public static final received:Ljava/util/List;

.method static constructor <clinit>()V
    .locals 1
    new-instance v0, Ljava/util/ArrayList;
    invoke-direct {v0}, Ljava/util/ArrayList;-><init>()V
    sput-object v0, Lcom/zalvovan/tas/expansion/TasExpansion;->received:Ljava/util/List;
    return-void
.end method

.method public static setSdkVersion(Ljava/lang/String;)V
    .locals 0
    sput-object p0, Lcom/zalvovan/tas/expansion/TasExpansion;->sdkVersion:Ljava/lang/String;
    return-void
.end method

# initialize(context, listener): the listener is the caller's OnMessageListener
.method public static initialize(Landroid/content/Context;Ljava/lang/Object;)Z
    .locals 2
    const-string v0, "initialize, sdk "
    sget-object v1, Lcom/zalvovan/tas/expansion/TasExpansion;->sdkVersion:Ljava/lang/String;
    invoke-static {v1}, Ljava/lang/String;->valueOf(Ljava/lang/Object;)Ljava/lang/String;
    move-result-object v1
    invoke-virtual {v0, v1}, Ljava/lang/String;->concat(Ljava/lang/String;)Ljava/lang/String;
    move-result-object v0
    const-string v1, "TAS-EXPANSION"
    invoke-static {v1, v0}, Landroid/util/Log;->i(Ljava/lang/String;Ljava/lang/String;)I
    const/4 v0, 0x1
    return v0
.end method

.method public static sendMessage(ILjava/lang/String;)V
    .locals 2
    new-instance v0, Ljava/lang/StringBuilder;
    const-string v1, "sendMessage "
    invoke-direct {v0, v1}, Ljava/lang/StringBuilder;-><init>(Ljava/lang/String;)V
    invoke-virtual {v0, p0}, Ljava/lang/StringBuilder;->append(I)Ljava/lang/StringBuilder;
    const-string v1, " "
    invoke-virtual {v0, v1}, Ljava/lang/StringBuilder;->append(Ljava/lang/String;)Ljava/lang/StringBuilder;
    invoke-virtual {v0, p1}, Ljava/lang/StringBuilder;->append(Ljava/lang/String;)Ljava/lang/StringBuilder;
    invoke-virtual {v0}, Ljava/lang/StringBuilder;->toString()Ljava/lang/String;
    move-result-object v0
    sget-object v1, Lcom/zalvovan/tas/expansion/TasExpansion;->received:Ljava/util/List;
    invoke-interface {v1, v0}, Ljava/util/List;->add(Ljava/lang/Object;)Z
    const-string v1, "TAS-EXPANSION"
    invoke-static {v1, v0}, Landroid/util/Log;->i(Ljava/lang/String;Ljava/lang/String;)I
    return-void
.end method

.method public static sendAsyncMessage(Ljava/lang/String;)V
    .locals 2
    const-string v0, "sendAsyncMessage "
    invoke-virtual {v0, p0}, Ljava/lang/String;->concat(Ljava/lang/String;)Ljava/lang/String;
    move-result-object v0
    sget-object v1, Lcom/zalvovan/tas/expansion/TasExpansion;->received:Ljava/util/List;
    invoke-interface {v1, v0}, Ljava/util/List;->add(Ljava/lang/Object;)Z
    const-string v1, "TAS-EXPANSION"
    invoke-static {v1, v0}, Landroid/util/Log;->i(Ljava/lang/String;Ljava/lang/String;)I
    return-void
.end method
